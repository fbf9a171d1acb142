/*
 * Holds a SleepTimerDialog tied to its view tree. The constructor assigns six fields and three
 * click routes, all ending in the same onClick, and unbind reverses both in one pass.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantouzi.wheelview.WheelView;
import com.project.gugu.music.R;

/**
 * Binds the timer dialog's buttons, wheel and both layouts, and sends taps on cancel, set and stop
 * to SleepTimerDialog.onClick.
 */
public class SleepTimerDialog_ViewBinding implements Unbinder {
  private SleepTimerDialog target;

  private View viewBtnCancel;

  private View viewBtnSet;

  private View viewBtnStop;

  public SleepTimerDialog_ViewBinding(final SleepTimerDialog target, View source) {
    this.target = target;

    View view;
    // Cancel and set are both fields and click targets, so each is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set, "field 'btnSet' and method 'onClick'");
    target.btnSet = Utils.castView(view, R.id.btn_set, "field 'btnSet'", Button.class);
    viewBtnSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A missing id, or a view of the wrong class, makes these lookups throw with the quoted field
    // name in the message.
    target.wheelView = Utils.findRequiredViewAsType(source, R.id.wheel_time, "field 'wheelView'", WheelView.class);
    // Taken as a plain View with no type check, unlike the wheel and text fields around it.
    target.remainTimeLayout = Utils.findRequiredView(source, R.id.remain_time_layout, "field 'remainTimeLayout'");
    target.timerLayout = Utils.findRequiredView(source, R.id.timer_layout, "field 'timerLayout'");
    target.remainTime = Utils.findRequiredViewAsType(source, R.id.remain_time, "field 'remainTime'", TextView.class);
    // Stop has no field in the dialog; it is held only in viewBtnStop so unbind can take its
    // listener off.
    view = Utils.findRequiredView(source, R.id.btn_stop, "method 'onClick'");
    viewBtnStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SleepTimerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A repeated unbind throws at the check above, because target is set to null before the fields
    // are cleared.
    this.target = null;

    target.btnCancel = null;
    target.btnSet = null;
    target.wheelView = null;
    target.remainTimeLayout = null;
    target.timerLayout = null;
    target.remainTime = null;

    // Removing the listeners means a tap on a view that outlives the binding no longer reaches
    // onClick on a dialog whose fields are now null.
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnSet.setOnClickListener(null);
    viewBtnSet = null;
    viewBtnStop.setOnClickListener(null);
    viewBtnStop = null;
  }
}
