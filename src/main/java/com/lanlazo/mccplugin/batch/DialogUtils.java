/*
 * Static helpers that build an AlertDialog on the given activity and show it at once. One shows a
 * message with a single OK button, and the other asks a yes/no question and passes each button's
 * tap to the caller's listener.
 */
package com.lanlazo.mccplugin.batch;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {

    public static void showMessageDialog (
            final Activity activity,
            final String title,
            final String message
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With a null title the dialog shows only the message.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Empty on purpose: AlertDialog dismisses itself when a button is tapped, so
                    // OK only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Either listener may be null, and the dialog still closes on tap.
     */
    public static void showConfirmDialog(
        final Activity activity,
        final String message,
        final DialogInterface.OnClickListener onYes,
        final DialogInterface.OnClickListener onNo
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is not made non-cancelable, so back or outside taps can close it without
        // calling either listener.
        builder.setMessage(message)
                .setPositiveButton("YES", onYes)
                .setNegativeButton("NO", onNo);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
