package com.zentetro.netsafe.app.server.list.event;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.core.util.MainHandler;
import com.zentetro.netsafe.regions.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a server list (JSON array of groups) to ChannelUtils and to the registered listeners, on
 * the main thread. An empty or unreadable list changes nothing and tells no one.
 */
public class ServerEventDispatcher {

    public interface ServerListListener {
        void onServerList(List<ServerGroup> groups);
    }

    private static final ServerEventDispatcher INSTANCE = new ServerEventDispatcher();

    private final List<ServerListListener> listeners = new ArrayList<>();

    public static ServerEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(ServerListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ServerListListener listener) {
        listeners.remove(listener);
    }

    /** The groups of a server list JSON; null when it is empty or unreadable. */
    public static List<ServerGroup> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<ServerGroup> groups = new Gson().fromJson(json, new TypeToken<List<ServerGroup>>() {}.getType());
            return groups == null || groups.isEmpty() ? null : groups;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public void notifyServerList(String json) {
        List<ServerGroup> groups = parse(json);
        if (groups == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(groups);
        } else {
            MainHandler.getHandler().post(() -> deliver(groups));
        }
    }

    private void deliver(List<ServerGroup> groups) {
        ChannelUtils.setGroups(groups);
        for (ServerListListener listener : new ArrayList<>(listeners)) {
            listener.onServerList(ChannelUtils.getGroups());
        }
    }
}
