package jp.co.seltazo.html5app;

import android.content.DialogInterface;

/** OK on the no-camera dialog closes the QR screen. */
class DialogOkListener implements DialogInterface.OnClickListener {

    final ZXingActivity activity;

    DialogOkListener(ZXingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
