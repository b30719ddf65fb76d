/*
 * Runnable that shows an error alert with the given message in the owner activity's context.
 * Unlike ErrorDisplayTask, it leaves any progress indicator as it is.
 */
package jp.co.seltazo.html5app;

import jp.co.jph.ichiban.android.R;
import jp.lib.util.UiUtils;

class ErrorMessageTask implements Runnable {

    final RequestContext owner;
    final String message;

    ErrorMessageTask(RequestContext owner , String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        UiUtils.showAlert(owner.activity.context, owner.activity.getResources().getString(R.string.LabelError), message);
    }
}
