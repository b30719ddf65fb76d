package jp.co.seltazo.html5app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;

/**
 * The start screen: loads the project list from AppState.projectListUrl behind a progress dialog
 * and shows one row a project. RequestContext does the loading.
 */
public class DebugActivity extends ListActivity {

    AppState logger;
    Context context;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = AppState.getInstance();
        context = this;

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.LabelLoading));
        new RequestContext(this, logger.projectListUrl).start();
    }

    void dismissProgress() {
        progressDialog.dismiss();
    }
}
