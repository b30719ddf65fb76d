/*
 * Opens MyListActivity with rows and a title placed in AppState beforehand, then checks what is
 * shown and what is returned: a tapped row's "value" with RESULT_OK, and RESULT_CANCELED when the
 * screen is closed.
 */
package jp.co.seltazo.html5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;

@RunWith(RobolectricTestRunner.class)
public class MyListActivityTest {

    /**
     * MyListActivity reads these shared fields when it is created, so they are set before
     * setupActivity.
     */
    private MyListActivity open(JSONArray rows, String title) {
        AppState.getInstance().listData = rows;
        AppState.getInstance().listTitle = title;
        return Robolectric.setupActivity(MyListActivity.class);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.list_cell_text)).getText().toString();
    }

    @Test
    public void showsTheRowsAndReturnsTheTappedRowsValue() throws Exception {
        MyListActivity activity = open(new JSONArray(
                "[{\"text\":\"東京\",\"value\":\"tokyo\"},{\"text\":\"大阪\",\"value\":\"osaka\"},{\"text\":\"名古屋\",\"value\":\"nagoya\"}]"),
                "都市");
        ListView list = activity.getListView();

        assertEquals("都市", ((TextView) activity.findViewById(R.id.txt_title_bar)).getText().toString());
        assertEquals(3, list.getChildCount());
        assertEquals("東京", rowText(list, 0));
        assertEquals("大阪", rowText(list, 1));
        assertEquals("名古屋", rowText(list, 2));

        // Position 1 is the second row, so its value comes back.
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("osaka", shadow.getResultIntent().getStringExtra("value"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placeholderRowsAndTheCloseButton() {
        // With null data the list still holds ten placeholder rows, and tapping one returns an
        // empty value.
        MyListActivity activity = open(null, "");
        ListView list = activity.getListView();
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("value"));

        // The first activity has finished, so a fresh one is opened for the close button.
        activity = open(null, "");
        activity.findViewById(R.id.btn_left).performClick();
        // Closing reports RESULT_CANCELED, as Back would.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
