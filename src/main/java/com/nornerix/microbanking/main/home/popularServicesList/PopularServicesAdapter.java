/*
 * Shows PopularListModel entries in a RecyclerView, each row an icon and a name. The adapter keeps
 * the caller's list by reference and reads it on every bind, so a change to that list appears only
 * after the caller notifies the adapter. Each PopularViewHolde looks up its two views once.
 * onBindViewHolder then fills them from the model at the row's position.
 */
package com.nornerix.microbanking.main.home.popularServicesList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;

import java.util.List;

public class PopularServicesAdapter extends RecyclerView.Adapter<PopularServicesAdapter.PopularViewHolde> {

    Context context;
    List<PopularListModel> popularListModels;

    public PopularServicesAdapter(Context context, List<PopularListModel> popularListModels) {
        this.context = context;
        this.popularListModels = popularListModels;
    }

    @NonNull
    @Override
    public PopularViewHolde onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.popular_services_items_sample_layout, parent, false);
        PopularViewHolde viewHolder = new PopularViewHolde(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PopularViewHolde holder, int position) {
        PopularListModel listModel = popularListModels.get(position);

        holder.popularServiceIcons.setImageResource(listModel.getPopularImage());
        // Reads the field directly, which package access allows; it gives the same value as
        // getPopularItemsName().
        holder.popularItemsName.setText(listModel.PopularItemsName);
    }

    @Override
    public int getItemCount() {
        return popularListModels.size();
    }

    public class PopularViewHolde extends RecyclerView.ViewHolder {
        TextView popularItemsName;
        ImageView popularServiceIcons;

        public PopularViewHolde(@NonNull View itemView) {
            super(itemView);
            popularItemsName = itemView.findViewById(R.id.popularItemsName);
            popularServiceIcons = itemView.findViewById(R.id.popularServiceIcons);

        }
    }
}
