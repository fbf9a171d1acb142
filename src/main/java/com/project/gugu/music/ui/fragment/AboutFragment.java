/*
 * Shows the about screen: init fills the version label, and taps on four menu rows all arrive at
 * one handler that branches on the view id. Share, rate and FAQ log a menu-click analytics event
 * first. Share and rate both read the store URL from Firebase Remote Config at click time. FAQ and
 * privacy open CommonActivity with different fragmentType values. The screen uses no presenter or
 * view contract and loads no data.
 */
package com.project.gugu.music.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.project.gugu.music.R;
import com.project.gugu.music.service.base.BasePresenter;
import com.project.gugu.music.service.base.BaseView;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.base.BaseFragment;
import com.project.gugu.music.utils.CommonUtil;

public class AboutFragment extends BaseFragment {

    /**
     * Filled by the generated binder before init runs, and set back to null on unbind.
     */
    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_version_name)
    TextView tv_version_name;

    /**
     * The binder routes clicks on all four ids here; ids outside the switch fall through and do
     * nothing.
     */
    @OnClick({R.id.tv_share, R.id.tv_rate, R.id.tv_faq, R.id.tv_privacy_policy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                AnalyticsHelper.eventClickMenuItem(getContext(), "click_share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The URL is fetched from Remote Config at the moment of the click, so a newer
                // fetched value takes effect without rebuilding the screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Try MusicFM APP! " + FirebaseRemoteConfig.getInstance().getString("url_google_play"));
                sendIntent.setType("text/plain");
                // Wrapping the intent in a chooser shows the app picker on every share instead of
                // reusing a remembered default.
                startActivity(Intent.createChooser(sendIntent, "Share to"));
                break;
            case R.id.tv_rate:
                AnalyticsHelper.eventClickMenuItem(getContext(), "click_rate");
                // Uses the same remote-config key as share, so both point at one store listing.
                openBrowser(FirebaseRemoteConfig.getInstance().getString("url_google_play"));
                break;
            case R.id.tv_faq:
                AnalyticsHelper.eventClickMenuItem(getContext(), "click_FAQ");
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragmentType", 12);
                startActivity(intent);
                break;
            case R.id.tv_privacy_policy:
                // Reuses the intent variable declared in the FAQ case, since all cases share one
                // switch scope; this branch logs no analytics event.
                intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragmentType", 5);
                startActivity(intent);
                break;
        }
    }

    /**
     * Both factories return null because this screen has no presenter or view callbacks.
     */
    @Override
    public BasePresenter creatPresenter() {
        return null;
    }

    @Override
    public BaseView creatView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void getData() {

    }

    @Override
    public void init() {
        showSuccessLayout();
        // The string resource is a format with one placeholder; for example, a format "v%s" with
        // version name 1.0 produces "v1.0".
        String versionName = String.format(getString(R.string.about_current_ver), CommonUtil.getVersionName());
        tv_version_name.setText(versionName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the URL with ACTION_VIEW; if no installed app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead of crashing.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }
}
