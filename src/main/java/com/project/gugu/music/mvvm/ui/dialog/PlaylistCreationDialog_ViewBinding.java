/*
 * Connects PlaylistCreationDialog to its inflated layout. The constructor looks up the name field
 * and the cancel and confirm views, failing if any is missing, and sends both clicks to the
 * dialog's onClick through debouncing listeners. It keeps the target and both clicked views so
 * unbind can detach the listeners and clear the field; unbind may run only once.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class PlaylistCreationDialog_ViewBinding implements Unbinder {

    private PlaylistCreationDialog target;

    private View textCancelView;
    private View textConfirmView;

    public PlaylistCreationDialog_ViewBinding(final PlaylistCreationDialog target, View source) {
        this.target = target;

        View view;
        // Required lookup: throws, naming the field, when the id is absent or the view is not a
        // MaterialEditText.
        target.editCollectName = Utils.findRequiredViewAsType(source, R.id.edit_collect_name,
                "field 'editCollectName'", MaterialEditText.class);
        view = Utils.findRequiredView(source, R.id.text_cancel,
                "method 'onClick'");
        this.textCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.text_confirm,
                "method 'onClick'");
        this.textConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        PlaylistCreationDialog target = this.target;
        // A null target means unbind already ran, so a second call fails instead of touching
        // cleared views.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.editCollectName = null;
        this.textCancelView.setOnClickListener(null);
        this.textCancelView = null;
        this.textConfirmView.setOnClickListener(null);
        this.textConfirmView = null;
    }
}
