/*
 * Fills a list with every ad spot in AdManager's media info and, on a tap, opens the spot detail
 * screen with that spot's number. A spot whose info type is "error" is logged and not opened.
 */
package com.jalreza.libs.testsuite.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.jalreza.common.Log;
import com.jalreza.libs.testsuite.activities.AdSpotDetailActivity;
import com.jalreza.libs.testsuite.utils.AdManager;
import com.jalreza.libs.testsuite.utils.AdMediaInfo;
import com.jalreza.libs.testsuite.viewdata.AdSpotItem;
import com.jalreza.libs.testsuite.viewdata.AdSpotItemListAdapter;

import java.util.ArrayList;

public class AdSpotsFragment extends ListFragment {

    public AdSpotItemListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        this.adapter = new AdSpotItemListAdapter(getActivity());
        AdMediaInfo adMediaInfo = AdManager.getInstance().getAdMediaInfo();
        // The keys are copied into a list first, so the rows follow the iteration order of the
        // spots map.
        ArrayList<Integer> keyList = new ArrayList<>(adMediaInfo.getSpots().keySet());
        for (Integer key : keyList){
            this.adapter.add(adMediaInfo.getSpots().get(key));
        }
        this.setListAdapter(this.adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AdSpotItem adapterItem = this.adapter.getItem(position);
        if( null != this.getActivity() && null != adapterItem ){
            // The type is compared with equals, so any tapped spot must carry a non-null type.
            // Only the exact string "error" blocks the tap.
            if(adapterItem.getAdSpotInfo().getType().equals("error")){
                Log.d("非対応の枠No");
                return;
            }
            Intent intent = new Intent(this.getActivity(), AdSpotDetailActivity.class);
            // The detail screen receives only the spot number, under the key "ad_spot_no", and not
            // the spot info object.
            intent.putExtra("ad_spot_no", adapterItem.getAdSpotInfo().getSpotNo());
            this.getActivity().startActivity(intent);
        }
    }
}
