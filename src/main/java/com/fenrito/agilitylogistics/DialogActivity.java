package com.fenrito.agilitylogistics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with one OK button.
 */
public class DialogActivity {

    public static void showDialog(Context context, String message) {
        showDialogOnclick(context, message, null);
    }

    /**
     * OK closes the dialog and runs the listener, when there is one.
     */
    public static void showDialogOnclick(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .show();
    }
}
