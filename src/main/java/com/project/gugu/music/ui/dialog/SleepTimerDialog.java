/*
 * Lets the user pick a sleep-timer length from a wheel of minute values, then start or stop the
 * app-wide timer. While the dialog is showing, a TimerBroadcastReceiver created with this dialog
 * as its OnTimerListener feeds it timer broadcasts. onRemainTime updates the countdown text, and
 * onFinish closes the dialog. The receiver is registered in show and unregistered in dismiss, so
 * the two must be called in that order.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantouzi.wheelview.WheelView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.ui.interfaces.OnTimerListener;
import com.project.gugu.music.ui.receiver.TimerBroadcastReceiver;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.List;

public class SleepTimerDialog extends Dialog implements OnTimerListener {
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_set)
    Button btnSet;
    @BindView(R.id.wheel_time)
    WheelView wheelView;
    /**
     * Holds the strings "5" through "120" in steps of 5, which the wheel displays and the set
     * button parses back into minutes.
     */
    private List<String> minuteList;
    private TimerBroadcastReceiver mReceiver;
    private IntentFilter intentFilter;
    @BindView(R.id.remain_time_layout)
    View remainTimeLayout;
    @BindView(R.id.timer_layout)
    View timerLayout;
    @BindView(R.id.remain_time)
    TextView remainTime;

    @OnClick({R.id.btn_cancel, R.id.btn_set, R.id.btn_stop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_set:
                // The selected text is read as minutes, for example "15" gives 15 * 60 * 1000 =
                // 900000 ms; the largest value, 120, gives 7200000, which still fits in an int.
                long milliseconds = Integer.parseInt(wheelView.getItems().get(wheelView.getSelectedPosition())) * 60 * 1000;
                App.getApp().startTimer(milliseconds);
                String timerStart = getContext().getResources().getText(R.string.timer_start_at).toString();
                // The timer_start_at string is filled with the same minute text that was selected.
                String format = String.format(timerStart, wheelView.getItems().get(wheelView.getSelectedPosition()));
                ToastUtils.show(getContext(), format);
                dismiss();
                break;
            case R.id.btn_stop:
                // Stops the timer before closing and then shows the stop toast.
                App.getApp().stopTimer();
                dismiss();
                String timerStop = getContext().getResources().getText(R.string.timer_stop).toString();
                ToastUtils.show(getContext(), timerStop);
                break;
        }
    }


    public SleepTimerDialog(Context context) {
        super(context);
    }

    public SleepTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SleepTimerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sleep_timer);
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(YYConstants.ACTION_TIMER);
        // The receiver reports back through this dialog's OnTimerListener methods; it is
        // registered only later, in show.
        mReceiver = new TimerBroadcastReceiver(this);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        // Width is 90% of the display width, for example 1080 px gives 972, and the height wraps
        // the content.
        attr.width = (int) (width * 0.9f);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;

        minuteList = new ArrayList<>();
        // i runs from 1 to 24, giving 5, 10, and so on up to 120 minutes.
        for (int i = 1; i < 25; i++) {
            minuteList.add(String.valueOf(i * 5));
        }
        wheelView.setItems(minuteList);
        wheelView.setAdditionCenterMark("m");

    }

    @Override
    public void show() {
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O onward the flags overload is used with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps are not delivered.
            getContext().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mReceiver, intentFilter);
        }
        // With no timer running the picker is shown; with a timer running only the remaining-time
        // view is shown.
        if (!App.getApp().isSleepTimerEnabled()) {
            remainTimeLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
        } else {
            remainTimeLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in show, so each dismiss must follow a show.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onFinish() {
        // The timer-finished callback closes the dialog, which also unregisters the receiver.
        dismiss();
    }

    @Override
    public void onRemainTime(long millis) {

        String remainTimes = getContext().getResources().getText(R.string.timer_remain).toString();
        // The remaining milliseconds are turned into text by CommonUtil.longToTime and placed into
        // the timer_remain format.
        remainTimes = String.format(remainTimes, CommonUtil.longToTime(millis));
        remainTime.setText(remainTimes);
    }

}
