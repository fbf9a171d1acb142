/*
 * Shows the about screen, with the app version and three tappable entries. onViewCreated fills in
 * the version text and registers the fragment itself as click listener for share, rate and privacy
 * policy. onClick picks the action by view id: navigation helpers for share and privacy, or a
 * browser intent for the rating URL taken from the app config.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.ToastUtils;

public class AboutFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The version name is put into a format string resource. For example, a pattern "Version
        // %s" with "1.2" gives "Version 1.2".
        String versionString = String.format(getString(R.string.about_current_ver), CommonUtil.getVersionName());

        rootView.findViewById(R.id.tv_share).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rate).setOnClickListener(this);
        rootView.findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_version_name)).setText(versionString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                NavigationHelper.openShare(getContext());
                break;

            case R.id.tv_rate:
                // The rate tap is logged as an analytics event before the URL is opened.
                AnalyticsHelper.eventClickMenuItem(getContext(), "click_rate");
                openBrowser(AppConfig.getInstance().getUrl_google_play());
                break;

            case R.id.tv_privacy_policy:
                NavigationHelper.openPrivacyPolicy(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. If no activity can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead of crashing.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anf) {
            ToastUtils.show(getContext(), "Couldn't find PlayStore on this device");
        }
    }
}
