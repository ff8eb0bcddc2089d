/*
 * Keeps its own copy of the groups as the adapter's data: onCreate fills it from ChannelUtils, and
 * ServerEventDispatcher replaces it each time a new list arrives, until onDestroy unregisters.
 * Each row shows a group's icon and name through RegionIconMapper, plus a radio button that is
 * checked when its name is the stored selection.
 */
package com.zentetro.netsafe.regions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.app.server.list.event.ServerEventDispatcher;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.common.tool.RegionIconMapper;
import com.zentetro.netsafe.common.ui.ToolbarCommonActivity;
import com.zentetro.netsafe.event.bus.ChangeServerEvent;
import com.zentetro.netsafe.network.HttpHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The server groups ("auto" first) to choose from. A choice is stored, posted as a
 * ChangeServerEvent (HomeActivity reconnects to it) and closes the screen. The list follows the
 * server list downloads while the screen is open.
 */
public class RegionsActivity extends ToolbarCommonActivity {

    /**
     * Backing list of the adapter. It is refilled in place, so the adapter always reads the latest
     * groups by position.
     */
    private final List<ServerGroup> groups = new ArrayList<>();
    private final RegionAdapter adapter = new RegionAdapter();
    /**
     * Held in a field so onDestroy removes the same listener object that onCreate added; writing
     * this::showGroups again would create a different object.
     */
    private final ServerEventDispatcher.ServerListListener listener = this::showGroups;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RegionsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);
        setTitle(getString(R.string.regions_title));
        RecyclerView list = findViewById(R.id.rv_regions);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Shows the groups already known (empty before any list was parsed) before the download
        // answers.
        showGroups(ChannelUtils.getGroups());
        // Registered before the request so a list delivered for it reaches this screen.
        ServerEventDispatcher.getInstance().addListener(listener);
        HttpHelper.getInstance().requestServerList(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes away, so later downloads no longer touch this
        // adapter.
        ServerEventDispatcher.getInstance().removeListener(listener);
        super.onDestroy();
    }

    private void showGroups(List<ServerGroup> newGroups) {
        groups.clear();
        // A null list leaves the screen empty rather than failing.
        if (newGroups != null) {
            groups.addAll(newGroups);
        }
        adapter.notifyDataSetChanged();
    }

    private void onGroupClick(ServerGroup group) {
        // Stored before the event is posted, so a subscriber reading
        // AppInitializer.getSelectedServer or ChannelUtils.getCurrentGroup already sees this
        // group; picking the first row stores "auto".
        AppInitializer.setSelectedServer(group.name);
        EventBus.getDefault().post(new ChangeServerEvent(group));
        finish();
    }

    private class RegionAdapter extends RecyclerView.Adapter<RegionHolder> {

        @NonNull
        @Override
        public RegionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RegionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RegionHolder holder, int position) {
            ServerGroup group = groups.get(position);
            RegionIconMapper.bind(holder.name, holder.icon, RegionsActivity.this, group);
            // Set on every bind, both ways, because a recycled row keeps the check state of the
            // group it showed before.
            holder.selected.setChecked(group.name.equals(AppInitializer.getSelectedServer()));
            holder.itemView.setOnClickListener(v -> onGroupClick(group));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    private static class RegionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final RadioButton selected;

        RegionHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_region_icon);
            name = view.findViewById(R.id.tv_region_name);
            selected = view.findViewById(R.id.rb_region);
        }
    }
}
