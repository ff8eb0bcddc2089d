package com.zentetro.netsafe.common.regions.server.bean;

import com.github.shadowsocks.database.Profile;

import java.util.ArrayList;

/**
 * One region of the server list: its name and its servers (Gson fields of the list JSON).
 */
public class ServerGroup {
    public String name;
    public ArrayList<Profile> profiles;
}
