/*
 * Per-app VPN choice screen: onCreate lists the launchable apps other than this one, sorted by
 * label, with a switch each. onSwitch updates the in-memory allowed set and writes it to
 * preferences at once. Back after any switch starts HomeActivity with the launch-source extra
 * before closing. getAllowedApps is the static reader of the stored set, where an empty set means
 * no app was left out.
 */
package com.zentetro.netsafe.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.common.ui.ToolbarCommonActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps with a switch each: the switched-on apps go through the VPN. Back after a
 * change returns to HomeActivity with home_activity_launch_src 3002, which restarts a connected
 * VPN with the new choice.
 */
public class AppsActivity extends ToolbarCommonActivity {

    private static final String PREFS = "apps_using_vpn";
    private static final String KEY_ALLOWED = "allowed_apps";

    private final List<ResolveInfo> apps = new ArrayList<>();
    /**
     * Every listed package, used to drop duplicate launcher entries and to tell whether all apps
     * are switched on.
     */
    private final Set<String> allPackages = new HashSet<>();
    /**
     * The working set behind the switches; filled with every package when nothing is stored.
     */
    private Set<String> allowed;
    private boolean changed;

    /**
     * The package names chosen to use the VPN; empty when no choice was made (every app uses it).
     */
    public static Set<String> getAllowedApps(Context context) {
        // The set from getStringSet must not be changed, so a copy is returned that callers may
        // edit.
        return new HashSet<>(prefs(context).getStringSet(KEY_ALLOWED, Collections.emptySet()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        setTitle(getString(R.string.drawer_apps_using_vpn));
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // An app with several launcher activities appears once, because add returns false for
            // a package already seen.
            if (!pkg.equals(getPackageName()) && allPackages.add(pkg)) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        allowed = getAllowedApps(this);
        if (allowed.isEmpty()) {
            // Nothing stored means every app uses the VPN, so every switch starts on.
            allowed.addAll(allPackages);
        }
        RecyclerView list = findViewById(R.id.rv_apps);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppsAdapter());
    }

    private void onSwitch(String pkg, boolean on) {
        if (on) {
            allowed.add(pkg);
        } else {
            allowed.remove(pkg);
        }
        changed = true;
        // every app on is stored as "no choice", so apps installed later use the VPN too
        Set<String> stored = allowed.containsAll(allPackages) ? new HashSet<>() : allowed;
        // Example with apps A, B and C: switching B off stores {A, C}; switching it back on makes
        // allowed cover all three, so an empty set is stored. A fresh copy is written so the
        // preferences never hold the live set.
        prefs(this).edit().putStringSet(KEY_ALLOWED, new HashSet<>(stored)).apply();
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            // Only after a change, so the home screen is not reopened when nothing was switched.
            startActivity(new Intent(this, HomeActivity.class).putExtra("home_activity_launch_src", 3002));
        }
        super.onBackPressed();
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppHolder> {

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            ResolveInfo info = apps.get(position);
            String pkg = info.activityInfo.packageName;
            holder.icon.setImageDrawable(info.loadIcon(getPackageManager()));
            holder.name.setText(info.loadLabel(getPackageManager()));
            // Clearing the listener first keeps setChecked on a recycled holder from firing
            // onSwitch for the package that row showed before.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(allowed.contains(pkg));
            holder.toggle.setOnCheckedChangeListener((button, on) -> onSwitch(pkg, on));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    private static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final SwitchCompat toggle;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            name = view.findViewById(R.id.tv_app_name);
            toggle = view.findViewById(R.id.sw_app);
        }
    }
}
