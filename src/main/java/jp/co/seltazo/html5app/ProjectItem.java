package jp.co.seltazo.html5app;

import org.json.JSONObject;

/** One project of the list: the JSON object the server gave for it. */
class ProjectItem {

    final JSONObject data;

    ProjectItem(JSONObject data) {
        this.data = data;
    }
}
