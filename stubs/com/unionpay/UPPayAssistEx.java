// Stand-in for the UnionPay payment plugin (not served by any registry). No payment is made: the
// caller's onActivityResult(10, RESULT_OK, data) receives "pay_result" = "cancel", as the plugin
// answers when the user backs out.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final String TAG = "UPPayAssistEx";
    private static final int REQUEST_PAY = 10;
    private static boolean paidForTest;

    private UPPayAssistEx() {
    }

    /** For tests only: the next payment answers "success". */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean takePaid() {
        boolean paid = paidForTest;
        paidForTest = false;
        return paid;
    }

    /** Returns 0 (started); the answer comes later on the main thread. */
    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode);
        final Intent data = new Intent();
        data.putExtra("pay_result", takePaid() ? "success" : "cancel");
        // The answer goes straight to the activity's onActivityResult by reflection, so only that
        // activity sees it, whereas the plugin's own screen returns request code 10 through the
        // framework.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_PAY, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    Log.e(TAG, "cannot deliver the pay result", e);
                }
            }
        });
        return 0;
    }
}
