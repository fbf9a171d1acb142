/*
 * Shows one network of a spot and loads test ads from it. The row is taken by its
 * "adapter_position" extra from the list adapter AdManager holds, and its parameters become a
 * loader through AdManager.createAdapterBase. The load button runs that loader into the ad
 * container and logs to the status view.
 */
package com.jalreza.libs.testsuite.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalreza.libs.testsuite.utils.AdManager;
import com.jalreza.libs.testsuite.utils.AdNetworkParameters;
import com.jalreza.libs.testsuite.viewdata.NetworkDetailsListAdapter;
import com.project.gugu.music.R;

/**
 * One network of a spot (row "adapter_position" of the list AdManager holds): its parameters and
 * a button that loads one test ad of it, with the load's events below.
 */
public class NetworkDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkDetailsListAdapter adapter = AdManager.getInstance().getNetworkDetailsListAdapter();
        int position = getIntent().getIntExtra("adapter_position", -1);
        // The extra defaults to -1 and the adapter may never have been set. Either case, or a
        // position past the list's end, closes the screen before any row is read.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            finish();
            return;
        }
        AdNetworkParameters parameters = adapter.getItem(position).getParamsInfo();
        AdManager.AdapterBase adapterBase = AdManager.getInstance().createAdapterBase(parameters);
        setContentView(R.layout.activity_network_details);
        String title = getString(R.string.ts_network_title, parameters.getNetwork(), parameters.getFormat());
        setTitle(title);
        ((TextView) findViewById(R.id.tv_ts_title)).setText(title);
        ((TextView) findViewById(R.id.tv_ts_detail)).setText(NetworkDetailsListAdapter.describe(parameters));
        TextView status = findViewById(R.id.tv_ts_status);
        ViewGroup container = findViewById(R.id.fl_ts_ad_container);
        // Disabled when createAdapterBase found no loader for this network, such as facebook or
        // tt; the listener below has no loader to call in that case.
        findViewById(R.id.btn_ts_load).setEnabled(adapterBase != null);
        findViewById(R.id.btn_ts_load).setOnClickListener(v -> adapterBase.load(this, container, status));
    }
}
