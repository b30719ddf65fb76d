package jp.co.seltazo.html5app.common;

import android.content.res.Resources;
import android.util.Log;
import android.widget.RelativeLayout;

import org.json.JSONArray;

/**
 * State shared by the screens: the rows and title handed to MyListActivity, the height the QR
 * preview leaves free, the project list's URL and the app's log.
 */
public class AppState {

    private static final AppState instance = new AppState();

    public JSONArray listData;
    public String listTitle;
    public int reservedHeight;
    public String projectListUrl = "http://localhost:8080/projects";

    /** Width of the design grid that the layouts are written in. */
    private final float designWidth = 320;

    public static AppState getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d("AppState", String.valueOf(message));
    }

    private float scaleToScreen(float size) {
        return Resources.getSystem().getDisplayMetrics().widthPixels * size / designWidth;
    }

    public RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height) {
        return createScaledLayoutParams(x, y, width, height);
    }

    public RelativeLayout.LayoutParams createScaledLayoutParams(float x, float y, float width, float height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) scaleToScreen(width), (int) scaleToScreen(height));
        params.setMargins((int) scaleToScreen(x), (int) scaleToScreen(y), 0, 0);
        return params;
    }
}
