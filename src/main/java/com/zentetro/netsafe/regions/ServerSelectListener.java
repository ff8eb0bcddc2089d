package com.zentetro.netsafe.regions;

import com.github.shadowsocks.database.Profile;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;

/**
 * Told which profile of a group a connect uses; the profile is null when none is left.
 */
public interface ServerSelectListener {
    void onServerSelected(ServerGroup serverGroup, Profile profile);
}
