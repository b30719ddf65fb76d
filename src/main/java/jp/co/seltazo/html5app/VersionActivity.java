package jp.co.seltazo.html5app;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.VersionInfo;

public class VersionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.version);

        TextView textView = findViewById(R.id.version_text);
        textView.setText(VersionInfo.version);

        textView = findViewById(R.id.copyright_text);
        
        AssetManager as = getResources().getAssets();
	    BufferedReader reader = null;
	    StringBuilder builder = new StringBuilder();
	    try{
	        try{
	            // Asset paths are relative to the APK's assets folder; no charset is given, so the
	            // platform default decodes the text.
	            InputStream is = as.open("text/copyright.txt");
	            reader = new BufferedReader(new InputStreamReader(is));
	            String line;
	            while ((line = reader.readLine()) != null ) {
	                builder.append(line + "\n");
	            }
	        } finally {
	            // The reader is closed even when reading fails. An IOException from close also
	            // reaches the outer catch and is only logged.
	            if(reader != null) {
	                reader.close();
	            }
	        }
	    } catch(IOException e) {
	        Log.i("[Error]", e.getMessage());
	    }

        // Set after the try, so the text view always gets a value, even when the asset could not
        // be read.
        textView.setText(builder.toString());

	}
}
