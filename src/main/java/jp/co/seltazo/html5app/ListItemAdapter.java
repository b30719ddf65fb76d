/*
 * Shows ListItem rows in MyListActivity's list, each one a list_cell layout whose single text view
 * gets the item's text.
 */
package jp.co.seltazo.html5app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.jph.ichiban.android.R;

/**
 * Passes resource id -1 to super because getView inflates every row itself.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {

	private LayoutInflater inflater;

	public ListItemAdapter(MyListActivity activity, Context context, List<ListItem> items) {
		super(context, -1, items);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so only its text changes.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_cell, null);
		}
		TextView textView = convertView.findViewById(R.id.list_cell_text);
		textView.setText(getItem(position).text);
		return convertView;
	}
}
