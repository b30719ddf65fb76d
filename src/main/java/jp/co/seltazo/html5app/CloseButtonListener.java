package jp.co.seltazo.html5app;

import android.view.View;

/** The Close button closes the list as Back does: the caller gets RESULT_CANCELED. */
class CloseButtonListener implements View.OnClickListener {

    final MyListActivity activity;

    CloseButtonListener(MyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
