package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for com.github.d-max:spots-dialog, whose endless spot animation keeps Robolectric's main
 * looper from going idle: a plain progress message in an AlertDialog.
 */
public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setMessage("Loading...");
    }
}
