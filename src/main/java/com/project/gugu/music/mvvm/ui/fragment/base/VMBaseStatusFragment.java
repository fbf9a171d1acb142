package com.project.gugu.music.mvvm.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.base.StatusLayoutManager;
import com.project.gugu.music.utils.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the MVVM screens: a content view (onCreateContentView) inside a frame whose state layouts
 * follow the view model's layout status, and the view model's toasts. The view model is made in
 * onActivityCreated (onCreateViewModel), before subclasses use it there; the observers are added
 * once (onSubscribe). loadData runs lazily, the first time each view is resumed while visible, and
 * again on a tap on the empty or error layout.
 */
public abstract class VMBaseStatusFragment<VM extends BaseViewModel> extends Fragment {

    protected String TAG = getClass().getSimpleName();

    protected VM mViewModel;
    /** The view from onCreateContentView; the fragment's root is the frame holding it. */
    protected View mContentView;
    private StatusLayoutManager mStatusLayoutManager;
    private boolean mSubscribed;
    private boolean mDataRequested;

    /** The screen's own view; the base puts it into the fragment's root. */
    public abstract View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    /** Starts loading the screen's data. */
    public abstract void loadData();

    public abstract void openPlaylistAppendDialog(MusicEntity model);

    /** Subclasses return their view model here. */
    public VM onCreateViewModel() {
        throw new IllegalStateException(TAG + " must override onCreateViewModel()");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContentView = onCreateContentView(inflater, container);
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(mContentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Wraps this view (mContentView, or a part of it) with the state layouts. */
    protected void setupStatusLayoutManager(View contentView) {
        mStatusLayoutManager = new StatusLayoutManager(contentView, this::loadData);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mViewModel == null) mViewModel = onCreateViewModel();
        if (!mSubscribed) {
            mSubscribed = true;
            onSubscribe();
        }
    }

    /** Observes the view model; subclasses add theirs after calling super. */
    public void onSubscribe() {
        mViewModel.getLayoutStatus().observe(this, status -> {
            if (mStatusLayoutManager == null || status == null) return;
            switch (status) {
                case STATUS_LOADING:
                    mStatusLayoutManager.showLoadingLayout();
                    break;
                case STATUS_EMPTY:
                    mStatusLayoutManager.showEmptyLayout();
                    break;
                case STATUS_ERROR:
                    mStatusLayoutManager.showErrorLayout();
                    break;
                case STATUS_SUCCESS:
                    mStatusLayoutManager.showSuccessLayout();
                    break;
            }
        });
        mViewModel.getToastMessage().observe(this, event -> {
            Object message = event.getContentIfNotHandled();
            if (message instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) message));
            } else if (message != null) {
                ToastUtils.show(getContext(), message.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLoadData();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) tryLoadData();
    }

    @SuppressWarnings("deprecation")
    private void tryLoadData() {
        if (mDataRequested || mViewModel == null || getView() == null || !getUserVisibleHint()) return;
        mDataRequested = true;
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDataRequested = false;
        mStatusLayoutManager = null;
    }

    /** Lets EasyPermissions call the @AfterPermissionGranted method once the user allowed it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
