/*
 * Turns a list of ProjectItem rows, each wrapping a JSON object, into project_list_cell views for
 * the debug activity. getView fills in a name, a last-update label and an icon. Each field is read
 * in its own try block, so a missing or bad key affects only that field. Icons are loaded by an
 * ImageDownloadTask that is given both the image view and its wait bar. Steps are logged through
 * the activity's logger.
 */
package jp.co.seltazo.html5app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.co.jph.ichiban.android.R;
import jp.lib.util.ImageDownloadTask;

public class ProjectListAdapter extends ArrayAdapter {

	final DebugActivity activity;
	
	private LayoutInflater inflater;
	private List items;
	
	public ProjectListAdapter(DebugActivity activity, Context context, List items) {
		// The resource id -1 is never used, because getView inflates project_list_cell itself
		// rather than relying on ArrayAdapter's default views.
		super(context, -1, items);
		this.activity = activity;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.items = items;
    	
    	activity.logger.log(">> items " + items.size());
	}

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		ProjectItem item = (ProjectItem)items.get(position);

		activity.logger.log(">> getView " + position);
		
		// A cell is inflated only when no recycled view is offered. Otherwise the recycled view is
		// refilled below, so every field must be reset.
		if( convertView==null ){
			activity.logger.log(">> make project_list_cell");
			convertView = inflater.inflate(R.layout.project_list_cell, null);
		}

		try {
			TextView textView = convertView.findViewById(R.id.cell_txt_name);
			textView.setText(item.data.getString("name"));
		} catch ( Exception e ) {}

		try
		{
			TextView textView;
			// Keeps the first 16 characters and turns dashes into slashes, so
			// "YYYY-MM-DDTHH:MM:SS" shows as "YYYY/MM/DDTHH:MM". A value shorter than 16
			// characters makes substring throw, and the catch shows the label with nothing after
			// it.
			String lastupdate = item.data.getString("updated_at").substring(0, 16);
			lastupdate = lastupdate.replaceAll("-", "/");
			textView = convertView.findViewById(R.id.cell_txt_lastupdate);
			textView.setText(activity.getResources().getString(R.string.LabelLastUpdate) + " : " + lastupdate);
		}
		catch ( Exception e )
		{
			TextView textView;
			textView = convertView.findViewById(R.id.cell_txt_lastupdate);
			textView.setText(activity.getResources().getString(R.string.LabelLastUpdate) + " : ");
		}

		ImageView imageView = convertView.findViewById(R.id.cell_image);
		ProgressBar waitBar = convertView.findViewById(R.id.cell_wait_bar);
		// Resets the icon state on every call, since a recycled cell may still hold the previous
		// row's image and visibility.
		waitBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.debug_dummy_icon));

		try {
			String url = item.data.getString("icon");

			// An empty or null URL starts no download: the dummy icon is shown at once and the
			// wait bar is hidden.
			if(url != null && url.length() > 0){
				activity.logger.log("DownloadTask : " + url);
				imageView.setTag(url);
				ImageDownloadTask task = new ImageDownloadTask(imageView, waitBar);
				task.execute(url);
			} else {
				waitBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} catch ( Exception e ) {}

		return convertView;
		
	  }

	@Override
	  public boolean isEnabled(int position) {
	    return true;
	  }
	
}
