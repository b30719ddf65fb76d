package jp.co.seltazo.html5app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the project list off the UI thread and hands the outcome to the activity on the UI
 * thread: the rows, or ErrorDisplayTask for another status than 200, NetworkErrorTask when nothing
 * answers, ErrorMessageTask when the answer is not a JSON array.
 */
class RequestContext extends Thread {

    final DebugActivity activity;
    final String url;

    RequestContext(DebugActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                activity.runOnUiThread(new ErrorDisplayTask(this, "HTTP " + status));
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString("UTF-8");
            }
        } catch (IOException e) {
            activity.runOnUiThread(new NetworkErrorTask(this));
            return;
        }
        try {
            JSONArray projects = new JSONArray(body);
            List<ProjectItem> items = new ArrayList<ProjectItem>();
            for (int i = 0; i < projects.length(); i++) {
                items.add(new ProjectItem(projects.getJSONObject(i)));
            }
            activity.runOnUiThread(() -> {
                activity.dismissProgress();
                activity.setListAdapter(new ProjectListAdapter(activity, activity.context, items));
            });
        } catch (JSONException e) {
            activity.runOnUiThread(new ErrorMessageTask(this, e.getMessage()));
        }
    }
}
