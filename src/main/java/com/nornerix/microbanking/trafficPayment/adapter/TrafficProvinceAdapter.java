/*
 * Binds a list of provinces to rows of the layout shared with the district list. It writes each
 * province's name into trafficProvinceTV and forwards taps to a registered callback. The adapter
 * keeps a reference to the list it is given, and getItemCount reads that list's size on each call,
 * so changes to the list show only after a notify call.
 */
package com.nornerix.microbanking.trafficPayment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.databinding.TrafficProvinceListSampleLayoutBinding;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListDetails;

import java.util.List;

public class TrafficProvinceAdapter extends RecyclerView.Adapter<TrafficProvinceAdapter.TrafficProvinceViewHolder> {
    TrafficProvinceCallBack trafficProvinceCallBack;
    List<TrafficProvinceListDetails> trafficProvinceListDetailsList;
    public TrafficProvinceAdapter(List<TrafficProvinceListDetails> trafficProvinceListDetailsList){
        this.trafficProvinceListDetailsList=trafficProvinceListDetailsList;
    }
    /**
     * Must be called before any row is tapped, because the click handler calls the callback
     * without checking it.
     */
    public void setOnProvinceListener(TrafficProvinceCallBack callBack){
        this.trafficProvinceCallBack=callBack;
    }
    public interface TrafficProvinceCallBack{
        void getTrafficProvinceCallback(TrafficProvinceListDetails trafficProvinceListDetails);
    }

    @NonNull
    @Override
    public TrafficProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrafficProvinceViewHolder(TrafficProvinceListSampleLayoutBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull TrafficProvinceViewHolder holder, int position) {
        TrafficProvinceListDetails trafficProvinceListDetails=trafficProvinceListDetailsList.get(position);
        holder.binding.trafficProvinceTV.setText(trafficProvinceListDetails.getName());
        // The listener captures the province bound at this moment. Rebinding a recycled holder
        // replaces it with one for the new item.
        holder.binding.trafficProvinceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trafficProvinceListDetails!=null){
                    trafficProvinceCallBack.getTrafficProvinceCallback(trafficProvinceListDetails);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return trafficProvinceListDetailsList.size();
    }
    /**
     * Holds the row binding so onBindViewHolder reaches trafficProvinceTV without view lookups.
     */
    public class TrafficProvinceViewHolder extends RecyclerView.ViewHolder{
        TrafficProvinceListSampleLayoutBinding binding;

        public TrafficProvinceViewHolder(@NonNull TrafficProvinceListSampleLayoutBinding binding) {
            super(binding.getRoot());
            this.binding=binding;
        }
    }
}
