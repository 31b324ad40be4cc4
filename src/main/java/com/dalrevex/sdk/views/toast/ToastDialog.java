/*
 * Short message dialog: a padded TextView on a transparent, untitled window, shown by showMsg and
 * dismissed by a one-shot Timer after showTime milliseconds. The delay is 1000 unless setShowTime
 * changes it. Each show schedules its own timer, so showing twice closes the dialog at the first
 * deadline.
 */
package com.dalrevex.sdk.views.toast;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.views.DefaultDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends DefaultDialog {
   /**
    * Preset durations in milliseconds for setShowTime; the short one is the default.
    */
   public static final int DIALOG_SHOW_TIME_LONG = 3000;
   public static final int DIALOG_SHOW_TIME_SHORT = 1000;
   private final TextView tips;
   private int showTime = DIALOG_SHOW_TIME_SHORT;

   public ToastDialog(Context context) {
      super(context, Resource.getStyle(context, "UnionToastDialog"));
      this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      this.tips = new TextView(context);
      this.tips.setBackgroundResource(Resource.getDrawable(context, "union_text_toast_bg"));
      this.tips.setPadding(20, 20, 20, 20);
      this.setContentView(this.tips);
      // It is cancelable, but onBackPressed below is empty, so the back key does not close it.
      this.setCancelable(true);
   }

   private void dismissDialog() {
      // Each call starts a new Timer thread, and dismiss runs on that thread.
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
         public void run() {
            ToastDialog.this.dismiss();
            // Ends the timer's thread once its one task has run.
            timer.cancel();
         }
      }, this.getShowTime());
   }

   private int getShowTime() {
      return this.showTime;
   }

   public void dismiss() {
      super.dismiss();
   }

   public void onBackPressed() {
   }

   public void setShowTime(int showTime) {
      this.showTime = showTime;
   }

   public void show() {
      // The timer is scheduled before the dialog is shown, so the delay counts from this call:
      // with showTime 3000, the dialog closes about three seconds after showMsg. If the base show
      // refuses, the timer still runs and dismisses a dialog that never appeared.
      this.dismissDialog();
      super.show();
   }

   public void showMsg(String msg) {
      this.tips.setText(msg);
      this.show();
   }
}
