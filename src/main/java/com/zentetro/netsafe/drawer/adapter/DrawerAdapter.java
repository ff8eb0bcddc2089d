/*
 * RecyclerView adapter that shows drawer rows from a list of DrawerMenu item ids. Each bound row
 * stores its id as the item view's tag. bindItem reads that tag to pick the title, icon and
 * colour, and the click handler reads it again to pass the id to the DrawerListener. setItems only
 * swaps the list reference and does not notify the RecyclerView.
 */
package com.zentetro.netsafe.drawer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.drawer.DrawerListener;
import com.zentetro.netsafe.drawer.DrawerMenu;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder. bindItem needs it, and RecyclerView
     * always creates a holder before binding it.
     */
    private Context context;
    private List<Integer> items = new ArrayList<>();
    private DrawerListener listener;

    @Override
    public void onBindViewHolder(@NonNull final DrawerViewHolder holder, final int position) {
        // The tag must be set before bindItem, which reads the tag rather than the position.
        holder.itemView.setTag(items.get(position));
        bindItem(holder);
        // A new click listener is set on every bind, but it reads the tag only at click time, so a
        // recycled holder reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(holder);
            }
        });
    }

    @NonNull
    @Override
    public DrawerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        return new DrawerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer, parent, false));
    }

    public void setItems(List<Integer> items) {
        // Keeps the caller's list by reference, with no copy and no change notification; a null
        // list makes getItemCount throw.
        this.items = items;
    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resets the title to the default dark colour first, so a recycled notify row does not carry
     * its red text onto another item.
     */
    private void bindItem(DrawerViewHolder holder) {
        // The tag is unboxed to int. Values with no case, such as ITEM_UNUSED, leave whatever text
        // and icon the recycled view already had. Only the notify row is red.
        holder.title.setTextColor(context.getResources().getColor(R.color.color_212121));
        switch ((int)holder.itemView.getTag()) {
            case DrawerMenu.ITEM_APPS_USING_VPN:
                holder.title.setText(context.getResources().getText(R.string.drawer_apps_using_vpn));
                holder.icon.setImageResource(R.mipmap.ic_apps_using_vpn);
                break;
            case DrawerMenu.ITEM_FEEDBACK:
                holder.title.setText(context.getResources().getText(R.string.drawer_feedback));
                holder.icon.setImageResource(R.mipmap.ic_feedback);
                break;
            case DrawerMenu.ITEM_RATE:
                holder.title.setText(context.getResources().getText(R.string.drawer_rate_us));
                holder.icon.setImageResource(R.mipmap.ic_rate);
                break;
            case DrawerMenu.ITEM_SHARE:
                holder.title.setText(context.getResources().getText(R.string.drawer_share));
                holder.icon.setImageResource(R.mipmap.ic_share);
                break;
            case DrawerMenu.ITEM_FAQ:
                holder.title.setText(context.getResources().getText(R.string.drawer_faq));
                holder.icon.setImageResource(R.mipmap.ic_faq);
                break;
            case DrawerMenu.ITEM_ABOUT:
                holder.title.setText(context.getResources().getText(R.string.drawer_about));
                holder.icon.setImageResource(R.mipmap.ic_about);
                break;
            case DrawerMenu.ITEM_NOTIFY:
                holder.title.setText(context.getResources().getText(R.string.drawer_notify));
                holder.title.setTextColor(context.getResources().getColor(R.color.color_FF5D63));
                holder.icon.setImageResource(R.mipmap.ic_drawer_notify);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the tagged id, for example 6 for
     * the About row.
     */
    private void notifyListener(DrawerViewHolder holder) {
        if (listener != null) {
            listener.onItemClick((int)holder.itemView.getTag());
        }
    }

    /**
     * Inner holder that looks up the icon and title views once per inflated row, so later binds
     * reuse them without searching again.
     */
    class DrawerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        DrawerViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_drawer_item);
            title = itemView.findViewById(R.id.tv_drawer_item);
        }
    }
}
