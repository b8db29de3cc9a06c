/*
 * Binds a list of districts to rows of the layout shared with the province list. It writes each
 * district's display text into trafficProvinceTV and forwards taps to a registered callback. The
 * adapter keeps a reference to the list it is given, and getItemCount reads that list's size on
 * each call, so changes to the list show after a notify call.
 */
package com.nornerix.microbanking.trafficPayment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.databinding.TrafficProvinceListSampleLayoutBinding;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictDetails;

import java.util.List;

public class TrafficDistrictListAdapter extends RecyclerView.Adapter<TrafficDistrictListAdapter.TrafficDistrictListViewHolder> {
    List<TrafficDistrictDetails> trafficDistrictDetails;
    TrafficDistrictListCallBack trafficDistrictListCallBack;
    public TrafficDistrictListAdapter(List<TrafficDistrictDetails> trafficDistrictDetails){
        this.trafficDistrictDetails=trafficDistrictDetails;
    }
    /**
     * Must be called before any row is tapped, because the click handler calls the callback
     * without checking it.
     */
    public void setTrafficDistrictListener(TrafficDistrictListCallBack callBack){
        this.trafficDistrictListCallBack=callBack;
    }
    public interface TrafficDistrictListCallBack{
        void onTrafficDistrictListCallBack(TrafficDistrictDetails trafficDistrictDetail);
    }

    @NonNull
    @Override
    public TrafficDistrictListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrafficDistrictListViewHolder(TrafficProvinceListSampleLayoutBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrafficDistrictListViewHolder holder, int position) {
        TrafficDistrictDetails trafficDistrictDetailsList=trafficDistrictDetails.get(position);
        holder.binding.trafficProvinceTV.setText(trafficDistrictDetailsList.getDisplay());
        // The listener captures the district bound at this moment. When the holder is recycled,
        // binding again replaces it with a listener for the new item.
        holder.binding.trafficProvinceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trafficDistrictListCallBack.onTrafficDistrictListCallBack(trafficDistrictDetailsList);
            }
        });

    }

    @Override
    public int getItemCount() {
        return trafficDistrictDetails.size();
    }
    /**
     * Swaps in the given list and then empties it, so the caller's list is cleared too and the
     * adapter shows zero rows after the refresh.
     */
    public void getClear(List<TrafficDistrictDetails> trafficDistrictDetails){
        this.trafficDistrictDetails=trafficDistrictDetails;
        trafficDistrictDetails.clear();
        notifyDataSetChanged();
    }
    /**
     * Holds the row binding so onBindViewHolder reaches trafficProvinceTV without view lookups.
     */
    public class TrafficDistrictListViewHolder extends RecyclerView.ViewHolder{
        TrafficProvinceListSampleLayoutBinding binding;
        public TrafficDistrictListViewHolder(@NonNull TrafficProvinceListSampleLayoutBinding binding) {
            super(binding.getRoot());
            this.binding=binding;
        }
    }
}
