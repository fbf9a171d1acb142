/*
 * Lists the network parameter entries of one ad spot and, on a tap, opens a details screen for the
 * tapped entry if AdManager can build an adapter base for it. The spot must be given through
 * setAdSpotInfo before the activity is created, because onActivityCreated reads it at once to fill
 * the list.
 */
package com.jalreza.libs.testsuite.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.jalreza.libs.testsuite.R;
import com.jalreza.libs.testsuite.activities.NetworkDetailsActivity;
import com.jalreza.libs.testsuite.utils.AdManager;
import com.jalreza.libs.testsuite.utils.AdSpotInfo;
import com.jalreza.libs.testsuite.viewdata.AdNetworkItem;
import com.jalreza.libs.testsuite.viewdata.NetworkDetailsListAdapter;

import java.util.ArrayList;

public class AdSpotDetailsFragment extends ListFragment {
    /**
     * Rebuilt in each onActivityCreated. A tap publishes this same instance to AdManager, so its
     * positions must match the position sent in the intent.
     */
    public NetworkDetailsListAdapter adapter;
    public AdSpotInfo adSpotInfo;

    public NetworkDetailsListAdapter getAdapter(){
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        this.adapter = new NetworkDetailsListAdapter(getActivity());
        // The keys are copied first, and the rows follow the parameter map's iteration order, one
        // row per key's value.
        ArrayList<String> keyList = new ArrayList<>(this.adSpotInfo.getNetworkParametersMap().keySet());
        for (String key : keyList){
            this.adapter.add(this.adSpotInfo.getNetworkParametersMap().get(key));
        }
        this.setListAdapter(this.adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AdNetworkItem adapterItem = this.adapter.getItem(position);
        if( null != this.getActivity() && null != adapterItem ){
            // A null adapter base means the entry cannot be opened, so only a short toast is shown
            // and no screen starts.
            if( null == AdManager.getInstance().createAdapterBase(adapterItem.getParamsInfo()) ){
                String message = this.getActivity().getString(R.string.text_can_not_open);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(this.getActivity(), NetworkDetailsActivity.class);
                // The position extra indexes into the adapter that is handed to AdManager on the
                // next line, so both are set before startActivity.
                intent.putExtra("adapter_position", position);
                AdManager.getInstance().setNetworkDetailsListAdapter(this.adapter);
                this.getActivity().startActivity(intent);
            }
        }
    }

    public void setAdSpotInfo(AdSpotInfo adSpotInfo) {
        this.adSpotInfo = adSpotInfo;
    }
}
