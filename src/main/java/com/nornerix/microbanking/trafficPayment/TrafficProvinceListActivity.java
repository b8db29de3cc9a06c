/*
 * Lists the provinces handed over by the launching screen and returns the one the user taps. The
 * list arrives as a Serializable extra under "provinceItems". A tap turns the chosen province into
 * JSON with Gson, returns it under "provinceItem" with RESULT_OK and finishes. The back button
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.nornerix.microbanking.trafficPayment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.nornerix.microbanking.databinding.ActivityTrafficProvinceListBinding;
import com.nornerix.microbanking.trafficPayment.adapter.TrafficProvinceAdapter;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListDetails;

import java.util.List;

public class TrafficProvinceListActivity extends AppCompatActivity {
    TrafficProvinceAdapter trafficProvinceAdapter;
    List<TrafficProvinceListDetails> trafficProvinceListDetails;
    ActivityTrafficProvinceListBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=ActivityTrafficProvinceListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent() != null) {
            // Unchecked cast, so the launcher must put a serializable List of
            // TrafficProvinceListDetails under this key.
            trafficProvinceListDetails = (List<TrafficProvinceListDetails>) getIntent().getSerializableExtra("provinceItems");
        }
        trafficProvinceAdapter = new TrafficProvinceAdapter(trafficProvinceListDetails);
        LinearLayoutManager manager = new LinearLayoutManager(TrafficProvinceListActivity.this);
        binding.trafficProvinceRV.setLayoutManager(manager);
        binding.trafficProvinceRV.setAdapter(trafficProvinceAdapter);
        trafficProvinceAdapter.setOnProvinceListener(new TrafficProvinceAdapter.TrafficProvinceCallBack() {
            @Override
            public void getTrafficProvinceCallback(TrafficProvinceListDetails provinceDetails) {
                // The result is a JSON string rather than the object, so the receiver must parse
                // it back into TrafficProvinceListDetails.
                Intent intent = new Intent().putExtra("provinceItem",new Gson().toJson(provinceDetails));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        binding.backBtn.setOnClickListener(v -> finish());

    }
}
