/*
 * Runnable that first dismisses the owner activity's progress indicator and then shows an error
 * alert with the given message. The progress indicator is therefore gone before the alert appears.
 */
package jp.co.seltazo.html5app;

import jp.co.jph.ichiban.android.R;
import jp.lib.util.UiUtils;

class ErrorDisplayTask implements Runnable {

    final RequestContext owner;
    final String message;

    ErrorDisplayTask(RequestContext owner , String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.dismissProgress();
        UiUtils.showAlert(owner.activity.context, owner.activity.getResources().getString(R.string.LabelError), message);
    }
}
