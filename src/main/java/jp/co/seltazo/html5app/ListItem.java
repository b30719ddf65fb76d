package jp.co.seltazo.html5app;

import android.app.Activity;

import org.json.JSONObject;

/**
 * One row of MyListActivity. In mode 1 the row shows the object's "text"; in mode 0 (the empty
 * placeholder rows, with null data) it shows text1.
 */
class ListItem {

    final JSONObject data;
    final String text;

    ListItem(Activity activity, JSONObject data, String text1, String text2, int mode, boolean flag) {
        this.data = data;
        this.text = (mode == 1) ? data.optString("text") : text1;
    }
}
