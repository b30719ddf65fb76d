package jp.co.seltazo.html5app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.jph.ichiban.android.R;

/**
 * The README's start command: starts the launcher under Robolectric, as Android would, and prints
 * the rows its screen shows, or the alert it shows instead. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectListExample {

    @Test
    public void start() throws Exception {
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
        ListView list = activity.getListView();
        Ui.runUntil(() -> list.getChildCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != activity.progressDialog, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.cell_txt_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.cell_txt_lastupdate)).getText());
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != activity.progressDialog) {
            System.out.println(shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
        }
    }
}
