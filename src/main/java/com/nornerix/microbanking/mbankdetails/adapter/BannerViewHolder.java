/*
 * Holds one banner row and keeps a reference to its image view, looked up once when the row view
 * is created.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;

class BannerViewHolder extends RecyclerView.ViewHolder{
    ImageView  simpleDraweeView;
    public BannerViewHolder(View itemView) {
        super(itemView);
        simpleDraweeView = itemView.findViewById(R.id.simpleDraweeView);
    }
}
