/*
 * Shows the download formats for one song and starts the one the user picks. The constructor
 * builds a private ViewModelStore and provider, and onCreate wires the views and buttons once.
 * Each onStart takes a view model from that store, asks it to fetch formats for info, and observes
 * its items, loading flag and item-changed events. onStop removes those observers and clears the
 * store, so the next onStart gets a fresh view model. The two visibility observers share the
 * error, loading and list views, and the confirm button hands the adapter's selected model to
 * DownloadHelper.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.DownloadDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.ui.adapter.DownloadDialogAdapter;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;

import java.util.List;

/**
 * The download picker of the player window and the lists (the same formats, view model and layout
 * as DownloadDialogFragment, without an activity): each show fetches the song's formats; OK starts
 * the chosen one and counts it against the daily free downloads. Opened with the application
 * context, it shows as an overlay.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed unchanged to DownloadHelper.download when the user confirms.
     */
    private final boolean isCover;
    /**
     * Owned by this dialog alone; clearing it in onStop ends the current view model, so the
     * provider below creates a new one on the next onStart.
     */
    private final ViewModelStore viewModelStore = new ViewModelStore();
    private final ViewModelProvider viewModelProvider;
    private DownloadDialogViewModel viewModel;
    /**
     * Kept for the dialog's whole life and reused across showings; onStart empties it before each
     * fetch.
     */
    private final DownloadDialogAdapter adapter = new DownloadDialogAdapter(getContext());
    private MusicEntity info;
    private TextView tvVideoTitle;
    private View loadLayout;
    private View errorLayout;
    private RecyclerView recyclerView;

    private final Observer<List<DownloadInfoModel>> itemsObserver = items -> {
        // null items: nothing to download; a tap on the error layout retries.
        if (items == null) {
            // The error layout stays visible afterwards, which also stops loadingObserver from
            // showing the list when loading ends.
            errorLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Cleared first so a retry replaces the rows instead of appending to them.
        adapter.clearItems();
        adapter.addItems(items);
    };
    private final Observer<Boolean> loadingObserver = isLoading -> {
        loadLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (errorLayout.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    };
    private final Observer<Event<Integer>> itemChangedObserver = event -> {
        // A position that was already handled comes back null and is skipped, so a replayed event
        // does not refresh a row twice.
        Integer position = event.getContentIfNotHandled();
        if (position != null) adapter.notifyItemChanged(position);
    };

    /** @param isCover whether a download of the same song replaces the one already there */
    public DownloadDialog(Context context, boolean isCover) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.isCover = isCover;
        Application application = (Application) context.getApplicationContext();
        viewModelProvider = new ViewModelProvider(viewModelStore, ViewModelFactory.getInstance(application));
        // Without an activity there is no activity window token, so the window is made a system
        // overlay type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before.
        if (!(context instanceof Activity) && getWindow() != null) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    public static DownloadDialog newInstance(Context context, MusicEntity info, boolean isCover) {
        DownloadDialog dialog = new DownloadDialog(context, isCover);
        dialog.setInfo(info);
        return dialog;
    }

    /** The song to download; set before show(). */
    public void setInfo(MusicEntity info) {
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        tvVideoTitle = findViewById(R.id.tv_video_title);
        loadLayout = findViewById(R.id.load_layout);
        errorLayout = findViewById(R.id.error_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        errorLayout.setOnClickListener(this);
        findViewById(R.id.btn_set).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing info leaves the title empty; selecting the view lets a marquee-ellipsized
        // title scroll.
        tvVideoTitle.setText(info == null ? null : info.getTitle());
        tvVideoTitle.setSelected(true);
        errorLayout.setVisibility(View.GONE);
        adapter.clearItems();
        // A view model per showing: the last one's work ended when the dialog stopped.
        viewModel = viewModelProvider.get(DownloadDialogViewModel.class);
        // The fetch starts before the observers attach; observeForever delivers any value already
        // set as soon as it registers.
        viewModel.fetchData(info);
        viewModel.getItems().observeForever(itemsObserver);
        viewModel.isLoading().observeForever(loadingObserver);
        viewModel.getItemChangedEvent().observeForever(itemChangedObserver);
    }

    @Override
    protected void onStop() {
        // Observers added with observeForever are never removed by a lifecycle, so they must be
        // removed here before the store is cleared.
        viewModel.getItems().removeObserver(itemsObserver);
        viewModel.isLoading().removeObserver(loadingObserver);
        viewModel.getItemChangedEvent().removeObserver(itemChangedObserver);
        viewModelStore.clear();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_layout:
                errorLayout.setVisibility(View.GONE);
                // Retries with the same view model and song.
                viewModel.fetchData(info);
                break;
            case R.id.btn_set:
                DownloadInfoModel model = adapter.getCurrentModel();
                // With no selected format or no stream URL, nothing is downloaded or counted, but
                // the dialog still closes below.
                if (model != null && model.getStreamUrl() != null) {
                    DownloadHelper.getInstance(getContext()).download(model, isCover);
                    // The stored count is read, defaulting to 0 when absent, and written back one
                    // higher: a count of 2 becomes 3.
                    PrefsUtils.putInt(AdHelper.KEY_DOWNLOADED_COUNT,
                            PrefsUtils.getInt(AdHelper.KEY_DOWNLOADED_COUNT, 0) + 1);
                    ToastUtils.show(getContext(),
                            String.format(getContext().getString(R.string.toast_added_download), model.getTitle()));
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /** Closes the dialog (its view model's work ends when it stops). */
    public void destroy() {
        dismiss();
    }
}
