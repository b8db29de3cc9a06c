/*
 * Lists the brokers by name in a plain ListView and returns the chosen one to the caller. The
 * presenter is built with the DAO session and the preferences, and it passes itself back through
 * setPresenter. onCreate then starts the fetch, and onListFetchedSuccess fills the list and
 * installs the click handler. The whole Broker is serialized with Gson as the result.
 */
package com.nornerix.microbanking.brokerpayment.brokerlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.brokerpayment.brokerlist.mvp.BrokerListInterface;
import com.nornerix.microbanking.brokerpayment.brokerlist.mvp.BrokerListPresenter;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's brokers; a tap returns the broker as JSON under "broker".
 */
public class BrokerListActivity extends AppCompatActivity implements BrokerListInterface.View {

    private BrokerListInterface.Presenter presenter;
    private MaterialDialog progressDialog;
    private ListView lvBrokers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        lvBrokers = findViewById(R.id.lvBrokers);
        // The presenter is not kept from this line. The field is filled only by setPresenter,
        // which must have run before the next line uses it.
        new BrokerListPresenter(((MoboScanApplication) getApplicationContext()).getDaoSession(),
                new TmkSharedPreferences(this), this);
        presenter.getBrokerList();
    }

    @Override
    public void setPresenter(BrokerListInterface.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(String title, String msg) {
        // Replaces the reference each time, so hideProgress dismisses only the latest dialog.
        progressDialog = Utility.showProgressDialog(this, title, msg);
    }

    @Override
    public void hideProgress() {
        // The null check covers a hideProgress call that arrives before any showProgress.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void showErrorMsg(String title, String errorMsg) {
        Utility.showInfoDialog(this, title, errorMsg);
    }

    @Override
    public void onListFetchedSuccess(final List<Broker> brokers) {
        // Names are collected in list order, so a row's position indexes the same Broker in
        // brokers.
        List<String> names = new ArrayList<>();
        for (Broker broker : brokers) {
            names.add(broker.getName());
        }
        lvBrokers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // brokers is final so the click listener can read it. Tapping row 2, for example,
        // serializes brokers.get(2).
        lvBrokers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("broker", new Gson().toJson(brokers.get(position))));
                finish();
            }
        });
    }
}
