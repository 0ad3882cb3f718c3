/*
 * Test helpers that wipe the app's data folder, run the main looper while worker threads finish,
 * and probe dialogs, list rows and touches.
 */
package com.fenrito.agilitylogistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a clean app folder, and waiting for the app's worker
 * threads.
 */
class AppSupport {
    /**
     * The folder under which DBAdapter builds its paths, so deleting it removes both databases and
     * the files beside them.
     */
    static final File APP_DATA = new File("/data/data/com.fenrito.agilitylogistics");

    /** Removes the files an earlier test left. */
    static void clean() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both helpers are closed first so no open database holds the files; the next call
        // reopens, and onCreate rebuilds the tables in the empty folder.
        DBAdapter.getDBAdapterInstance(app).close();
        DBAdapterWwd.getDBAdapterInstance(app).close();
        delete(APP_DATA);
    }

    static void delete(File file) {
        // null for a plain file or a missing path, so the recursion stops and only the delete
        // below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until done holds, for 10 seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs what worker threads have posted so far, then sleeps 10 ms so they can
            // post more before done is asked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Whether an AlertDialog with this message has been shown. */
    static boolean dialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so such a dialog matches no real
            // message.
            if (dialog instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (1,1) is sent, with no matching up event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
