package jp.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

public class UiUtils {

    /** Shows a dialog with the title, the message and an OK button that closes it. */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** A label with the text size in sp, its colour and its gravity. */
    public static TextView createLabel(Context context, String text, int size, int color, int gravity) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(color);
        label.setGravity(gravity);
        return label;
    }
}
