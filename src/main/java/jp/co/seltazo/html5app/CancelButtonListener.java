package jp.co.seltazo.html5app;

import android.view.View;

/** Cancel stops the scan: the timers' tasks see the flag, and the caller gets RESULT_CANCELED. */
class CancelButtonListener implements View.OnClickListener {

    final ZXingActivity activity;

    CancelButtonListener(ZXingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelled = true;
        activity.finish();
    }
}
