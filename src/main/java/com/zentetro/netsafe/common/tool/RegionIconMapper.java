package com.zentetro.netsafe.common.tool;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;

/**
 * Shows a server group: its name ("auto" as the fastest-server text) and its icon.
 */
public class RegionIconMapper {

    public static void bind(TextView nameView, ImageView iconView, Context context, ServerGroup group) {
        boolean auto = "auto".equals(group.name);
        nameView.setText(auto ? context.getString(R.string.region_auto) : group.name);
        iconView.setImageResource(auto ? R.drawable.ic_region_auto : R.drawable.ic_region);
    }
}
