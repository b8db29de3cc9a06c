/*
 * Lists the districts handed over by the launching screen and returns the one the user taps. The
 * list arrives as a Serializable extra under "districtItems". A tap turns the chosen district into
 * JSON with Gson, returns it under "districtItem" with RESULT_OK and finishes. The back button
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.nornerix.microbanking.trafficPayment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.nornerix.microbanking.databinding.ActivityDistrictListBinding;
import com.nornerix.microbanking.trafficPayment.adapter.TrafficDistrictListAdapter;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictDetails;

import java.util.List;

public class DistrictListActivity extends AppCompatActivity {
    ActivityDistrictListBinding binding;
    List<TrafficDistrictDetails> trafficDistrictDetails;
    TrafficDistrictListAdapter districtListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=ActivityDistrictListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent() != null) {
            // Unchecked cast, so the launcher must put a serializable List of
            // TrafficDistrictDetails under this key.
            trafficDistrictDetails = (List<TrafficDistrictDetails>) getIntent().getSerializableExtra("districtItems");
        }
        districtListAdapter = new TrafficDistrictListAdapter(trafficDistrictDetails);
        LinearLayoutManager manager = new LinearLayoutManager(DistrictListActivity.this);
        binding.trafficDistrictRV.setLayoutManager(manager);
        binding.trafficDistrictRV.setAdapter(districtListAdapter);
        districtListAdapter.setTrafficDistrictListener(new TrafficDistrictListAdapter.TrafficDistrictListCallBack() {
            @Override
            public void onTrafficDistrictListCallBack(TrafficDistrictDetails districtDetails) {
                // The result is a JSON string, not the object itself, so the receiver has to parse
                // it back into TrafficDistrictDetails.
                Intent intent = new Intent().putExtra("districtItem",new Gson().toJson(districtDetails));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        binding.backBtn.setOnClickListener(v -> finish());



    }
}
