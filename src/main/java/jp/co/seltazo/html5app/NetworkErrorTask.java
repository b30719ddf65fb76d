/*
 * Runnable that shows the network-error alert in the owner activity with an empty title and text
 * from resources, so it needs no message of its own.
 */
package jp.co.seltazo.html5app;

import jp.co.jph.ichiban.android.R;
import jp.lib.util.UiUtils;

class NetworkErrorTask implements Runnable {

    final RequestContext owner;

    NetworkErrorTask(RequestContext owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.showAlert(owner.activity.context, "", owner.activity.getResources().getString(R.string.LabelNetworkerror));
    }
}
