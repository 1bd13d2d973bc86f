/*
 * Shows a short toast from any thread, and hops to the main looper when it is called from another
 * thread.
 */
package com.valrania.user.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示框。Callers often pass getApplicationContext(), so the message is a Toast.
 */
public class DialogHelper {

    public static void Alert(Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        // The posted task holds the application context rather than a passed activity; the passed
        // context is used only when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toasts must be shown on the main looper, so calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
