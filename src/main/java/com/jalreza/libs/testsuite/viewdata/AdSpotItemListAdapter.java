/*
 * Lists spots in item_testsuite_row rows. add(AdSpotInfo) wraps a spot as an AdSpotItem, and
 * getView titles each row with ts_spot_title and the spot's number and type.
 */
package com.jalreza.libs.testsuite.viewdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalreza.libs.testsuite.utils.AdSpotInfo;
import com.project.gugu.music.R;

/**
 * The spot list: "No. n  type" over the names of the networks serving the spot.
 */
public class AdSpotItemListAdapter extends ArrayAdapter<AdSpotItem> {

    public AdSpotItemListAdapter(Context context) {
        super(context, R.layout.item_testsuite_row);
    }

    public void add(AdSpotInfo spotInfo) {
        add(new AdSpotItem(spotInfo));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused; both text views are set on every call, so no text from the
        // row's earlier spot remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_testsuite_row, parent, false);
        // Network names are joined by ", " in the order added; an "error" spot has none, so its
        // detail is empty.
        AdSpotInfo spot = getItem(position).getAdSpotInfo();
        ((TextView) view.findViewById(R.id.tv_ts_title)).setText(getContext()
                .getString(R.string.ts_spot_title, spot.getSpotNo(), spot.getType()));
        ((TextView) view.findViewById(R.id.tv_ts_detail)).setText(
                TextUtils.join(", ", spot.getNetworkParametersMap().keySet()));
        return view;
    }
}
