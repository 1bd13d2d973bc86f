// Stand-in for the Getui push SDK (not served by any registry): no push server. initialize() hands
// this install's client id to the app's receiver (broadcast com.igexin.sdk.action.PUSH, action
// 10002, clientid); getClientid tells it at once, as the SDK does once it has one (else null);
// feedback is only logged.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_client", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        // The id is made on the device from a random UUID without dashes and kept per install,
        // whereas the Getui SDK receives its client id from the Getui server.
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }

    public String getClientid(Context context) {
        return context.getSharedPreferences("getui_client", Context.MODE_PRIVATE).getString("clientid", null);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.i(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
        return true;
    }
}
