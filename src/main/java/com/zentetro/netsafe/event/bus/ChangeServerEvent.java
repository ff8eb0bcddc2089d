package com.zentetro.netsafe.event.bus;

import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;

/**
 * A server group was chosen in the region list.
 */
public class ChangeServerEvent {
    private final ServerGroup serverGroup;

    public ChangeServerEvent(ServerGroup serverGroup) {
        this.serverGroup = serverGroup;
    }

    public ServerGroup getServerGroup() {
        return serverGroup;
    }
}
