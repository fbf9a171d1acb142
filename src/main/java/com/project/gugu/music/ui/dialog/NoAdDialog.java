/*
 * Shows a one-button dialog whose title is chosen by the where code given to the constructor.
 * Tapping the button passes that same code back to the listener and closes the dialog.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;

public class NoAdDialog extends Dialog {
    @BindView(R.id.tv_title)
    public TextView tv_title;
    private OnButtonClickListener mListener;
    /**
     * 0 selects the no-ad title and 1 the more-downloads title; any other value keeps the layout's
     * own title text.
     */
    private int where;

    public NoAdDialog(Context context, int where, OnButtonClickListener listener) {
        super(context);
        this.where = where;
        mListener = listener;
    }

    @OnClick(R.id.cm_watch_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cm_watch_button:
                // The listener receives the code given at construction, and it is called before
                // the dialog closes.
                mListener.onConfirm(where);
                dismiss();
                break;
        }
    }

    public interface OnButtonClickListener {

        void onConfirm(int where);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_noad);
        ButterKnife.bind(this);

        Window window = this.getWindow();
        // Width is 85% of the display width, for example 720 px gives 612; the width change is
        // skipped when there is no window.
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER;
            attr.width = (int) (width * 0.85f);
        }
        if (where == 0) {
            tv_title.setText(getContext().getString(R.string.dialog_noad_title));
        } else if (where == 1) {
            tv_title.setText(getContext().getString(R.string.dialog_increase_downloads_title));
        }
    }

}
