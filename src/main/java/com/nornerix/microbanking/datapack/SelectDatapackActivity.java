/*
 * Lets the user pick one data pack. onCreate unwraps the passed list, loads the operator icon into
 * the header and lists the packs through DataPackageSpinnerAdapter. A tap wraps the pack at that
 * position into the result and closes the screen.
 */
package com.nornerix.microbanking.datapack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.datapack.pojo.DataPackPackage;
import com.nornerix.microbanking.network.NetworkUtil;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the packs it is given (extras bundle "DATAPACKLIST", with the operator's icon name as
 * "imageUrl") and returns the tapped one as "data_pack_selected" in the bundle
 * "selected_data_bundle".
 */
public class SelectDatapackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_datapack);
        // The click handler also reads this list; the adapter gets a copy in the same order, so a
        // tapped position names the same pack in both.
        final List<DataPackPackage> dataPackPackages = Parcels.unwrap(getIntent().getExtras().getParcelable("DATAPACKLIST"));
        // The icon comes from the server's service icon path; the bank logo stands in while it
        // loads and if the load fails.
        Glide.with(this).load(NetworkUtil.BASE_URL + "mbank/serviceIcon/" + getIntent().getStringExtra("imageUrl"))
                .placeholder(R.drawable.mbank_logo).error(R.drawable.mbank_logo)
                .into((ImageView) findViewById(R.id.ivOperator));
        ListView lvDataPacks = findViewById(R.id.lvDataPacks);
        lvDataPacks.setAdapter(new DataPackageSpinnerAdapter(new ArrayList<>(dataPackPackages), this));
        lvDataPacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Wrapped with Parceler, so the caller has to unwrap it with Parcels.unwrap.
                bundle.putParcelable("data_pack_selected", Parcels.wrap(dataPackPackages.get(position)));
                setResult(RESULT_OK, new Intent().putExtra("selected_data_bundle", bundle));
                finish();
            }
        });
    }
}
