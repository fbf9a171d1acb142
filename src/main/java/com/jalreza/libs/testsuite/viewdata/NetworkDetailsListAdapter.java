/*
 * Lists one spot's networks in item_testsuite_row rows. getView titles each row with
 * ts_network_title, the network and the format, and fills the detail with describe.
 * NetworkDetailsActivity also uses describe for its detail text and reads rows back by these
 * positions through AdManager.
 */
package com.jalreza.libs.testsuite.viewdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalreza.libs.testsuite.utils.AdNetworkParameters;
import com.project.gugu.music.R;

import java.util.Map;

/**
 * A spot's networks: the network and format over its parameters, one "key: value" a line.
 */
public class NetworkDetailsListAdapter extends ArrayAdapter<AdNetworkItem> {

    public NetworkDetailsListAdapter(Context context) {
        super(context, R.layout.item_testsuite_row);
    }

    public void add(AdNetworkParameters parameters) {
        add(new AdNetworkItem(parameters));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused, and both texts are rewritten on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_testsuite_row, parent, false);
        AdNetworkParameters parameters = getItem(position).getParamsInfo();
        ((TextView) view.findViewById(R.id.tv_ts_title)).setText(getContext().getString(
                R.string.ts_network_title, parameters.getNetwork(), parameters.getFormat()));
        ((TextView) view.findViewById(R.id.tv_ts_detail)).setText(describe(parameters));
        return view;
    }

    /**
     * Example: parameters put as unit_id "u" then enable true give "unit_id: u\nenable: true", in
     * put order. No parameters give an empty string.
     */
    public static String describe(AdNetworkParameters parameters) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.getParameters().entrySet()) {
            // A newline goes only before the second and later entries, so there is no leading or
            // trailing blank line.
            if (text.length() > 0) text.append('\n');
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}
