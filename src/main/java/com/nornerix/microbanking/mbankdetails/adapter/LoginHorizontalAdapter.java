/*
 * Shows a horizontal menu of HomeItem entries, each row an icon and a title, and reports taps to
 * one optional listener. Items are appended with addAll and removed with clearAdapter, and both
 * redraw every row. The listener can be set or replaced at any time, since each click reads it
 * when it fires rather than when the row is bound.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.main.home.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class LoginHorizontalAdapter extends RecyclerView.Adapter<LoginHorizontalAdapter.ViewHolder> {

    private List<HomeItem> homeItem = new ArrayList<>();

    /**
     * Appends to the current items instead of replacing them, so a fresh menu needs clearAdapter
     * first. The entries are copied into the adapter's own list.
     */
    public void addAll(List<HomeItem> arrayList) {
        homeItem.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        homeItem.clear();
        notifyDataSetChanged();
    }

    public interface HorizontalAdapterInterface {
        void onItemClicked(int pos, HomeItem item);
    }

    private HorizontalAdapterInterface listener;

    public void setItemClickListener(HorizontalAdapterInterface listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_login_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final HomeItem item = homeItem.get(position);

        holder.imageViewLoginMenu.setImageResource(item.getIcon());
        holder.textViewLoginMenu.setText(item.getTitle());
        // The click reports the position and item captured at bind time; with no listener set, the
        // tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeItem.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewLoginMenu;
        TextView textViewLoginMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewLoginMenu = itemView.findViewById(R.id.imageViewLoginMenu);
            textViewLoginMenu = itemView.findViewById(R.id.textViewLoginMenu);
        }
    }
}
