/*
 * On every resume the fragment reads the stored token rows and asks the server for the services
 * using the first row. On success it keeps the list, saves it to preferences as Gson JSON and
 * fills a three-column grid with one tile per service. The services list and the adapter are
 * filled from the same list in the same order, so a tapped position picks the matching service for
 * openService to route. Each of the three callbacks does nothing once the fragment is no longer
 * added.
 */
package com.nornerix.microbanking.main.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.bankingTab.otp.OtpRequestActivity;
import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.brokerpayment.payment.BrokerPaymentActivity;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.main.home.HomeItem;
import com.nornerix.microbanking.mbankdetails.adapter.LoginHorizontalAdapter;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Utility;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: the services that the server offers, each opening its own screen. Without a valid
 * session it opens the lock screen.
 */
public class MbankMainFragment extends Fragment {

    /**
     * Created with the fragment rather than in onCreateView, so a rebuilt view reattaches the same
     * adapter.
     */
    private final LoginHorizontalAdapter adapter = new LoginHorizontalAdapter();
    /**
     * showServices keeps this in step with the adapter's items; it is empty until the first
     * successful load.
     */
    private List<ServiceDetail> services = new ArrayList<>();
    private TmkSharedPreferences preferences;

    public static MbankMainFragment newInstance() {
        return new MbankMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mbank_main_fragment, container, false);
        RecyclerView rvServices = rootView.findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvServices.setAdapter(adapter);
        adapter.setItemClickListener(new LoginHorizontalAdapter.HorizontalAdapterInterface() {
            @Override
            public void onItemClicked(int pos, HomeItem item) {
                openService(services.get(pos));
            }
        });
        // Created here because the callbacks and showServices use it, and they only run after the
        // view exists.
        preferences = new TmkSharedPreferences(getContext());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the lock screen or from a service screen
        // reloads the list.
        List<TokenResponse> tokens = ((MoboScanApplication) getContext().getApplicationContext())
                .getDaoSession().getTokenResponseDao().loadAll();
        // With no stored token, no request is made and the lock screen opens instead.
        if (tokens.isEmpty()) {
            startActivity(new Intent(getContext(), LockScreenActivity.class));
            return;
        }
        NetworkUtil.getInstance().getRetrofit().create(NetworkService.class).getServices(Utility.getToken(tokens.get(0)))
                .enqueue(new ServerCallback<ArrayList<ServiceDetail>>() {
                    @Override
                    protected void onSuccess(ArrayList<ServiceDetail> serviceDetails) {
                        // The response can arrive after the fragment has left its activity;
                        // isAdded() keeps getContext(), getString and startActivity from running
                        // without a host.
                        if (isAdded()) {
                            showServices(serviceDetails);
                        }
                    }

                    @Override
                    protected void onTokenExpired() {
                        if (isAdded()) {
                            // An expired token is recorded in preferences before the lock screen
                            // opens, while other failures only show a dialog and leave the session
                            // as it is.
                            preferences.setTokenExpired(true);
                            startActivity(new Intent(getContext(), LockScreenActivity.class));
                        }
                    }

                    @Override
                    protected void onFailed(String message) {
                        if (isAdded()) {
                            Utility.showInfoDialog(getContext(), getString(R.string.failed), message);
                        }
                    }
                });
    }

    /**
     * The list is also stored as the banking services, which tell the screens what is switched on.
     */
    private void showServices(ArrayList<ServiceDetail> serviceDetails) {
        // The list is swapped before the adapter is refilled, which keeps the positions in step.
        services = serviceDetails;
        preferences.setBankingServices(new Gson().toJson(serviceDetails));
        List<HomeItem> homeItems = new ArrayList<>();
        for (ServiceDetail serviceDetail : serviceDetails) {
            // Every tile gets the same icon, so only the title tells services apart.
            homeItems.add(new HomeItem(R.drawable.ic_service, serviceDetail.getService()));
        }
        // Cleared first, so reloading on each resume replaces the tiles rather than adding to
        // them.
        adapter.clearAdapter();
        adapter.addAll(homeItems);
    }

    private void openService(ServiceDetail serviceDetail) {
        // Only "broker_payment" and "otp_request" open their own activities. Any other identifier,
        // such as "traffic_chit", goes to MainActivity, which picks the screen or falls back to
        // the home.
        switch (serviceDetail.getUniqueIdentifier()) {
            case "broker_payment":
                startActivity(new Intent(getContext(), BrokerPaymentActivity.class));
                break;
            case "otp_request":
                startActivity(new Intent(getContext(), OtpRequestActivity.class));
                break;
            default:
                startActivity(new Intent(getContext(), MainActivity.class)
                        .putExtra(MainActivity.SERVICE, Parcels.wrap(serviceDetail)));
        }
    }
}
