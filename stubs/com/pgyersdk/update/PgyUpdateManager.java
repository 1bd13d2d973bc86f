// Stand-in for the Pgyer SDK (not served by any registry): there is no Pgyer server, so the check
// always finds no newer version and calls onNoUpdateAvailable() on the main thread.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {

    private PgyUpdateManager() {
    }

    public static void register(Activity activity, final UpdateManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoUpdateAvailable();
            }
        });
    }
}
