// Stand-in for the Pgyer SDK (not served by any registry): the update-check callbacks and helpers.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

public abstract class UpdateManagerListener {

    /** result: the version JSON, {"data":{"downloadURL":..}} or the inner object. */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public AppBean getAppBeanFromString(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject data = obj.optJSONObject("data");
            return new AppBean((data != null ? data : obj).optString("downloadURL", null));
        } catch (Exception e) {
            return new AppBean(null);
        }
    }

    /** Hands the package URL to the browser, which downloads it. */
    public void startDownloadTask(Activity activity, String url) {
        // A null URL does nothing here, whereas the Pgyer SDK downloads the package itself and
        // then offers to install it.
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
