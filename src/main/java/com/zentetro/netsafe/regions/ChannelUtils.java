package com.zentetro.netsafe.regions;

import com.github.shadowsocks.database.Profile;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.common.tool.AppInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server groups of the current list, with the "auto" group (every profile) first.
 */
public class ChannelUtils {
    public static final String AUTO = "auto";

    private static volatile List<ServerGroup> groups = Collections.emptyList();

    /** Takes a parsed server list and puts the "auto" group in front of it; no servers, no groups. */
    public static void setGroups(List<ServerGroup> list) {
        ServerGroup auto = new ServerGroup();
        auto.name = AUTO;
        auto.profiles = new ArrayList<>();
        List<ServerGroup> all = new ArrayList<>();
        all.add(auto);
        for (ServerGroup group : list) {
            if (group.profiles == null || AUTO.equals(group.name)) continue;
            auto.profiles.addAll(group.profiles);
            all.add(group);
        }
        groups = auto.profiles.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(all);
    }

    public static List<ServerGroup> getGroups() {
        return groups;
    }

    /** The group named by the selected server, else "auto"; null before any list arrived. */
    public static ServerGroup getCurrentGroup() {
        ServerGroup group = getGroupByName(AppInitializer.getSelectedServer());
        return group != null ? group : getGroupByName(AUTO);
    }

    public static ServerGroup getGroupByName(String name) {
        for (ServerGroup group : groups) {
            if (group.name != null && group.name.equals(name)) return group;
        }
        return null;
    }

    /** The region (not "auto") that holds a profile with this host, or null. */
    public static ServerGroup findGroupByHost(String host) {
        for (ServerGroup group : groups) {
            if (AUTO.equals(group.name)) continue;
            for (Profile profile : group.profiles) {
                if (profile.getHost() != null && profile.getHost().equals(host)) return group;
            }
        }
        return null;
    }

    /** The region name of a host, or "" when no region holds it. */
    public static String getRegionName(String host) {
        ServerGroup group = findGroupByHost(host);
        return group == null ? "" : group.name;
    }
}
