/*
 * Shows a dialog that loads the download choices for one song, lets the user queue one for
 * download, and carries a banner ad. A factory stores the song in a field and in the arguments.
 * onCreateView inflates and binds the views, onViewCreated registers a Home-key receiver and sets
 * up the list and the ad, and onActivityCreated restores the song, starts the fetch and subscribes
 * to the view model. The loading, error and list panels change only through those subscriptions
 * and the retry tap. Teardown unbinds in onDestroyView and releases the ad and the receiver in
 * onDestroy.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalreza.webview.AdstirMraidView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.DownloadDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.ui.adapter.DownloadDialogAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.decoration.SpacesItemDecoration;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 下载窗口
 */
public class DownloadDialogFragment extends DialogFragment implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = DownloadDialogFragment.class.getSimpleName();
    public static final boolean DEBUG = App.DEBUG;

    private boolean isFromWindow = false;

    @BindView(R.id.tv_video_title)
    TextView tvVideoTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.load_layout)
    LinearLayout mLoadLayout;
    @BindView(R.id.error_layout)
    LinearLayout mErrorLayout;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.fl_ad_container)
    FrameLayout adContainer;
    /**
     * Set only on the non-type-1 banner path, so it can still be null when onDestroy checks it.
     */
    PublisherAdView ad_admob_banner;
    private Unbinder unbinder;

    private DownloadDialogViewModel mViewModel;
    private DownloadDialogAdapter mAdapter;

    /**
     * The song to download. It is null after the system recreates the fragment, until
     * onActivityCreated reads it back from the arguments.
     */
    private MusicEntity stream;

    /* 过滤home按键事件 */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Registered in onViewCreated and removed in onDestroy. It closes the dialog only when a
     * close-system-dialogs broadcast carries the reason "homekey"; any other reason, or none,
     * leaves the dialog open.
     */
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) &&
                    reason != null &&
                    reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }
        }
    };

    /**
     * Factory method for when the info is from media stream
     *
     * @param stream to fetch the url from
     */
    public static DownloadDialogFragment fromStream(MusicEntity stream) {
        // Same as the two-argument factory, with isFromWindow false.
        return fromStream(stream, false);
    }

    public static DownloadDialogFragment fromStream(MusicEntity stream, boolean isFromWindow) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setInfo(stream);
        fragment.isFromWindow = isFromWindow;
        return fragment;
    }

    /**
     * Builds the fragment exactly as fromStream(info, isFromWindow) does.
     */
    public static DownloadDialogFragment newInstance(MusicEntity info, boolean isFromWindow) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setInfo(info);
        fragment.isFromWindow = isFromWindow;
        return fragment;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel, R.id.error_layout})
    public void onClick(View v) {
        // All three ids reach this method through the click listeners attached when the views are
        // bound.
        switch (v.getId()) {
            case R.id.error_layout:
                // Retry: hide the error panel and fetch again. The loading observer then shows the
                // loading panel.
                mErrorLayout.setVisibility(View.GONE);
                mViewModel.fetchData(stream);
                break;
            case R.id.btn_set:
                // Without storage permission the request is started and the method returns before
                // dismiss, so the dialog stays open and nothing is queued on this press.
                if (!checkStoragePermission()) {
                    return;
                }
                DownloadInfoModel info = mAdapter.getCurrentModel();
                // A choice without a stream url is not queued. Only an error is logged, and the
                // dialog is still dismissed below.
                if (info != null && info.getStreamUrl() != null) {
                    DownloadHelper.getInstance().download(info, true);
                    showConfirmToast(stream.getTitle());
                } else {
                    Log.e(TAG, "解析地址失败!");
                }
                getDialog().dismiss();
                break;
            case R.id.btn_cancel:
                getDialog().dismiss();
                break;
        }
    }

    private void setInfo(MusicEntity stream) {
        this.stream = stream;
        // Kept in the arguments too, so a dialog that the system recreates has its song again.
        Bundle args = new Bundle();
        args.putParcelable("stream", stream);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Window window = getDialog().getWindow();
        // Requested before the dialog's content view is set, because a window feature cannot be
        // requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            // Inflated against the window's content view only for layout params, without attaching
            // it. DialogFragment then uses the returned view as the dialog's content.
            View view = inflater.inflate(R.layout.dialog_download, (ViewGroup) window.findViewById(android.R.id.content), false);
            unbinder = ButterKnife.bind(DownloadDialogFragment.this, view);
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The width is written into the window's current attributes object. For example, a
            // display 1080 px wide gives (int) (1080 * 0.83) = (int) 896.4 = 896 px.
            WindowManager.LayoutParams params = window.getAttributes();
            // set the width of dialog
            params.width = (int) (size.x * 0.83D);
            return view;
        }
        // Fallback when the dialog has no window: inflate against the container and bind in the
        // same way.
        View view = inflater.inflate(R.layout.dialog_download, container);
        unbinder = ButterKnife.bind(DownloadDialogFragment.this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered each time a view is created. If there is no context the registration is
        // skipped, and the unregister in onDestroy then throws the exception it catches.
        if (mHomeListenerReceiver != null) {
            if (getContext() != null) {
                getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
            }
        }
        mAdapter = new DownloadDialogAdapter(getContext());
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // The adapter starts empty. The items observer, subscribed in onActivityCreated, fills it.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        mRecyclerView.setAdapter(mAdapter);
        initAd();
    }

    private void initAd() {
        // There are two gates: ads enabled overall, then the per-display check. Failing either one
        // leaves the ad container as laid out.
        if (!AdHelper.getInstance().isAdEnable()) return;

        if (!AdHelper.shouldShowAd()) return;

        /* banner广告 */
        AppConfig.AdConfigBean.AdBannerBean banner = AppConfig.getBannerAd();
        long type = banner.getType();
        String unit_default = banner.getUnit_default();

        // Banner type 1 uses an AdstirMraidView built from the configured unit; any other type
        // uses a PublisherAdView banner.
        if (type == 1L) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            final AdstirMraidView view = new AdstirMraidView(activity, unit_default, 3, AdstirMraidView.AdSize.Size320x50, 60);
            // Index 1 puts the ad after the container's first child, so the layout must already
            // give that container at least one child, or addView throws.
            adContainer.addView(view, 1);
        } else {
            // Create an ad.
            ad_admob_banner = new PublisherAdView(getContext());
            ad_admob_banner.setAdSizes(AdSize.BANNER);
            ad_admob_banner.setAdUnitId(unit_default);
            // Add the PublisherAdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adContainer.addView(ad_admob_banner, 1);

            ad_admob_banner.loadAd(AdHelper.getPublisherAdRequest());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and the click listeners. Nulling unbinder afterward keeps a
        // later call from reaching unbind, which throws on a second call.
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onDestroy() {
        // The banner's listener is cleared and the banner destroyed before super.onDestroy.
        if (ad_admob_banner != null) {
            ad_admob_banner.setAdListener(null);
            ad_admob_banner.destroy();
        }
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onViewCreated had no context. That case is caught and
        // only printed.
        try {
            getContext().unregisterReceiver(mHomeListenerReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the field is empty, but the arguments written by setInfo still hold the
        // song.
        if (stream == null) stream = requireArguments().getParcelable("stream");
        // The view model is scoped to this fragment and built by the shared factory. fetchData
        // runs on every onActivityCreated, so a recreated dialog loads its choices again.
        mViewModel = ViewModelProviders
                .of(this, ViewModelFactory.getInstance(getActivity().getApplication()))
                .get(DownloadDialogViewModel.class);
        mViewModel.fetchData(stream);
        subscribeToModel();
    }

    private void subscribeToModel() {
        mViewModel.getItems().observe(this, items -> {
            // A null list is the failure signal: show the error panel, which a tap retries through
            // onClick.
            if (items == null) {
                mLoadLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                return;
            }

            // Each emission replaces the whole list rather than merging into it.
            mAdapter.clearItems();
            mAdapter.addItems(items);
            // setSelected(true) is what a TextView with marquee ellipsizing needs to start
            // scrolling. The text comes from the song, not from the items.
            tvVideoTitle.setSelected(true);
            tvVideoTitle.setText(stream.getTitle());
        });
        mViewModel.isLoading().observe(this, isLoading -> {
            if (isLoading) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mLoadLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        mViewModel.getItemChangedEvent().observe(this, (Event<Integer> event) -> {
            // Only a non-null position triggers a refresh, and then only that one row is redrawn
            // instead of the whole list.
            Integer position = event.getContentIfNotHandled();
            if (position != null) {
                // 单item刷新
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    private void showConfirmToast(String videoTitle) {
        // The string resource is a format string that takes the song title as its argument.
        String info = String.format(getString(R.string.toast_added_download), videoTitle);
        ToastUtils.show(getContext(), info);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through EasyPermissions when it is missing and returns
     * false. True means the caller may go on at once.
     */
    @AfterPermissionGranted(YYConstants.RC_STORAGE_PERM)
    private boolean checkStoragePermission() {
        if (!PermissionUtil.hasStoragePermission(getContext())) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.storage_permission),
                    YYConstants.RC_STORAGE_PERM,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions pass the result to onPermissionsGranted or
        // onPermissionsDenied and to the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsGranted: " + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsDenied: " + requestCode);
        // The user is sent to the app settings dialog only when some permission is denied
        // permanently. A plain denial only logs, and only in debug builds.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
