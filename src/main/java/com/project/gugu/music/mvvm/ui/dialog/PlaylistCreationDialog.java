/*
 * Shows a dialog with one name field that either creates a new playlist or renames an existing
 * one. The factory used decides the mode: the list-and-type factories store songs and a playlist
 * type for creation, and the entity factory stores the playlist and turns isEdit on. Confirm
 * checks the trimmed name and passes it to the view model the base dialog holds; cancel only
 * dismisses. Bindings made in onCreateView are released in onDestroyView, so the name field exists
 * only between those two calls.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistCreationDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.YYConstants;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class PlaylistCreationDialog extends PlaylistDialog<PlaylistCreationDialogViewModel> {
    private static final String TAG = PlaylistCreationDialog.class.getName();

    @BindView(R.id.edit_collect_name)
    MaterialEditText editCollectName;

    private Unbinder unbinder;

    /**
     * Defaults to the online playlist type. Only the list-based factory overrides it, and the
     * rename path never reads it.
     */
    private String mType = YYConstants.PLAYLIST_TYPE_ONLINE;
    private PlaylistEntity editPlaylist;
    /**
     * True only when the dialog is built from a PlaylistEntity; confirm then renames instead of
     * creating.
     */
    private boolean isEdit = false;

    public interface OnClickListener {
        void onConfirm(String collectId, String collectName);
    }

    @OnClick({R.id.text_cancel, R.id.text_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                getDialog().dismiss();
                break;
            case R.id.text_confirm:
                // A null Editable counts as an empty name, and returning here keeps the code below
                // from dereferencing it.
                if (editCollectName.getText() == null) {
                    editCollectName.setError(getString(R.string.not_empty));
                    return;
                }
                // Length is measured after trimming, so "   " gives 0 and is rejected, and 31
                // characters exceed the limit of 30. The untrimmed text is what gets passed on.
                int length = editCollectName.getText().toString().trim().length();
                if (length > 30) {
                    editCollectName.setError(getString(R.string.excess_length));
                } else if (length == 0) {
                    editCollectName.setError(getString(R.string.not_empty));
                } else if (isEdit) {
                    updatePlaylistName(editCollectName.getText().toString());
                } else {
                    createPlaylist(editCollectName.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public static PlaylistCreationDialog newInstance(String type) {
        // Creation with no songs attached and isFromWindow false.
        return newInstance(null, type, false);
    }

    public static PlaylistCreationDialog newInstance(final List<MusicEntity> streams, String type, boolean isFromWindow) {
        PlaylistCreationDialog dialog = new PlaylistCreationDialog();
        dialog.setInfo(streams);
        dialog.mType = type;
        dialog.isFromWindow = isFromWindow;
        return dialog;
    }

    public static PlaylistCreationDialog newInstance(PlaylistEntity playlistEntity) {
        PlaylistCreationDialog dialog = new PlaylistCreationDialog();
        dialog.editPlaylist = playlistEntity;
        dialog.isEdit = true;
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Without a window, the layout is attached to the supplied container and no window
        // attributes are changed.
        final Window window = getDialog().getWindow();
        if (window == null) {
            View v = inflater.inflate(R.layout.dialog_add_collect_layout, container);
            unbinder = ButterKnife.bind(this, v);
            return v;
        }

        // Inflated against the window's content view only for its layout params and not attached,
        // because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_add_collect_layout, (ViewGroup) window.findViewById(android.R.id.content), false);
        unbinder = ButterKnife.bind(this, view);

        final Point windowSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(windowSize);

        // Edits the window's attributes object: centred gravity, height wrapping the content, and
        // a negative vertical margin of a tenth.
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        windowParams.verticalMargin = -0.1f;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills the name only in edit mode, since only the entity factory sets editPlaylist.
        if (editPlaylist != null) {
            setEditCollectName(editPlaylist.getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unbinding when no binding was made. Clearing the field prevents a second unbind,
        // which would throw IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public PlaylistCreationDialogViewModel obtainViewModel() {
        // Returns null when the fragment is detached, because the factory needs the activity's
        // Application.
        if (getActivity() == null) return null;
        ViewModelFactory factory = ViewModelFactory.getInstance(getActivity().getApplication());
        return ViewModelProviders.of(this, factory).get(PlaylistCreationDialogViewModel.class);
    }

    private void createPlaylist(String name) {
        mViewModel.createPlaylist(name, mType, getStreams());
    }

    private void updatePlaylistName(String name) {
        // Does nothing when no playlist was supplied.
        if (editPlaylist != null) {
            mViewModel.updatePlaylist(editPlaylist, name);
        }
    }

    private void setEditCollectName(String name) {
        editCollectName.setText(name);
        // Moves the cursor after the last character of the prefilled name.
        editCollectName.setSelection(editCollectName.length());
    }

    /**
     * Lets outside code show a message on the name field; skipped while the view is not bound.
     */
    public void setError(String error) {
        if (editCollectName != null)
            editCollectName.setError(error);
    }
}
