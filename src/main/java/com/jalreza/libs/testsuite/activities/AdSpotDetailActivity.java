package com.jalreza.libs.testsuite.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalreza.libs.testsuite.fragments.AdSpotDetailsFragment;
import com.jalreza.libs.testsuite.utils.AdManager;
import com.jalreza.libs.testsuite.utils.AdSpotInfo;
import com.project.gugu.music.R;

/**
 * One ad spot (int extra "ad_spot_no", looked up in the current ad config) with the list of its
 * networks.
 */
public class AdSpotDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int spotNo = getIntent().getIntExtra("ad_spot_no", -1);
        AdSpotInfo spot = AdManager.getInstance().getAdMediaInfo().getSpots().get(spotNo);
        if (spot == null) {
            finish();
            return;
        }
        setTitle(getString(R.string.ts_spot_title, spot.getSpotNo(), spot.getType()));
        // A restored fragment lost its spot; it is set again before its onActivityCreated (onStart).
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        AdSpotDetailsFragment details = fragment instanceof AdSpotDetailsFragment
                ? (AdSpotDetailsFragment) fragment : new AdSpotDetailsFragment();
        details.setAdSpotInfo(spot);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
        }
    }
}
