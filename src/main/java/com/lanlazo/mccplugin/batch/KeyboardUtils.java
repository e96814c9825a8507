/*
 * Hides the soft keyboard 100 ms later by posting a task that focuses the view and asks
 * InputMethodManager to hide input for that view's window. new Handler() binds to the calling
 * thread's Looper, so callers need one, normally the UI thread.
 */
package com.lanlazo.mccplugin.batch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void hideKeyboard(Activity activity, View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 100);
    }
}
