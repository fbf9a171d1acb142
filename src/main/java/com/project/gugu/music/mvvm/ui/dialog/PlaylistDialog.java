/*
 * Holds the songs to act on and a view model, then turns the view model's toast and dismiss events
 * into toasts and closing. onCreate fetches the view model from the subclass, and onViewCreated,
 * which subscribes to it, relies on that having run first. When isFromWindow is set, the dialog's
 * window is retyped as an overlay before its events are observed.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.ToastUtils;

import java.util.List;

/**
 * Base of the dialogs that put songs into playlists: the songs, the view model (obtainViewModel),
 * its toasts, and closing on its done event. Opened from the floating window, the dialog shows as
 * an overlay above it.
 */
public abstract class PlaylistDialog<VM extends PlaylistDialogViewModel> extends DialogFragment {

    /**
     * Set once in onCreate from obtainViewModel; a null return would make onViewCreated throw when
     * it subscribes.
     */
    protected VM mViewModel;
    protected boolean isFromWindow;
    private List<MusicEntity> streams;

    public abstract VM obtainViewModel();

    /**
     * Keeps the given list as it is, without copying it; call this before the dialog is shown,
     * because getStreams returns null until then.
     */
    public void setInfo(List<MusicEntity> streams) {
        this.streams = streams;
    }

    public List<MusicEntity> getStreams() {
        return streams;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = obtainViewModel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (isFromWindow && window != null) {
            // API 26 and later accept only TYPE_APPLICATION_OVERLAY for app overlays, while older
            // releases take TYPE_PHONE; either type needs the draw-over-other-apps permission.
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            Object message = event.getContentIfNotHandled();
            // An Integer is read as a string resource id; any other non-null message is shown
            // through toString, and a null content shows nothing.
            if (message instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) message));
            } else if (message != null) {
                ToastUtils.show(getContext(), message.toString());
            }
        });
        mViewModel.getDismissEvent().observe(getViewLifecycleOwner(), event -> {
            if (event.getContentIfNotHandled() != null) dismissAllowingStateLoss();
        });
    }
}
