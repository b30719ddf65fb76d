/*
 * Shows a pick list built from the shared AppState and returns the chosen entry's "value" to the
 * activity that started it. onCreate sets a title-less layout, a close button and the title from
 * AppState, then initList fills the list. Without list data the list gets ten blank placeholder
 * rows; otherwise it gets one row per JSON object. Tapping a row finishes with RESULT_OK and a
 * "value" extra. Back finishes without calling setResult.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;

import org.json.JSONObject;

public class MyListActivity extends ListActivity implements
        OnItemClickListener {

    /**
     * Shared singleton: listTitle and listData are read once, in onCreate, so changes made after
     * creation are not shown.
     */
    AppState appState;
    Activity  activity;

    private Handler handler = new Handler();
    private int requestCode = 44;

    /**
     * Both branches install a ListItemAdapter with the same list settings. They differ only in the
     * rows: placeholders with null data and type 0, or rows wrapping each JSON object with type 1.
     */
    private void initList() {
        try {
            if ( appState.listData == null )
            {
                List<ListItem> items = new ArrayList<ListItem>();
                // Placeholders carry null data, so tapping one makes item.data.getString throw in
                // onItemClick, and the returned value is the empty string.
                for ( int i = 0; i < 10; i++ ) {
                    ListItem item = new ListItem(this, null, "", "", 0, false);
                    items.add(item);
                }
                ListItemAdapter listAdapter = new ListItemAdapter(this, getApplicationContext(),
                        items);
                setListAdapter(listAdapter);
                getListView().setScrollingCacheEnabled(false);
                getListView().setOnItemClickListener(this);
            }
            else
            {
                List<ListItem> items = new ArrayList<ListItem>();
                // Each entry must be a JSONObject. If one is not, getJSONObject throws before
                // setListAdapter runs, the catch logs it, and no adapter is set, so the list is
                // empty.
                for (int i = 0; i < appState.listData.length(); i++) {
                    JSONObject info = appState.listData.getJSONObject(i);
                    ListItem item = new ListItem(this, info, null, null, 1, false);
                    items.add(item);
                }

                ListItemAdapter listAdapter = new ListItemAdapter(this, getApplicationContext(),
                        items);
                setListAdapter(listAdapter);
                getListView().setScrollingCacheEnabled(false);
                getListView().setOnItemClickListener(this);
            }
        } catch (Exception e) {
            Log.d("[Error]", e.toString());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes on the press without calling setResult, so the caller receives
        // RESULT_CANCELED.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.list);

        // AppState.getInstance returns the same shared object the caller filled with listTitle and
        // listData before starting this activity.
        appState = AppState.getInstance();

        activity = this;

        Button btn;

        btn = findViewById(R.id.btn_left);
        btn.setText(getResources().getString(R.string.LabelClose));
        btn.setTextColor(Color.DKGRAY);
        btn.setOnClickListener(new CloseButtonListener(this));

        TextView txt_title_bar = findViewById(R.id.txt_title_bar);
        txt_title_bar.setText(appState.listTitle);

        initList();
    }

    /**
     * A row whose data is null or lacks "value" makes getString throw. The empty catch keeps value
     * as "", so the caller still gets RESULT_OK, but with an empty string.
     */
    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        ListItem item = (ListItem)av.getItemAtPosition(position);

        String value = "";
        try {
            value = item.data.getString("value");
        }
        catch ( Exception e ) {}

        Intent intent = new Intent();
        intent.putExtra("value", value);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

}
