// Stand-in for the Umeng social SDK (not served by any registry): turns the share chooser's result
// into the listener call (RESULT_OK: onResult, otherwise onCancel).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Request code of the share chooser started by ShareAction. */
    public static final int REQUEST_SHARE = 0x5E11;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    void pending(SHARE_MEDIA platform, UMShareListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        UMShareListener l = listener;
        SHARE_MEDIA p = platform;
        pending(null, null);
        if (resultCode == Activity.RESULT_OK) {
            l.onResult(p);
        } else {
            l.onCancel(p);
        }
    }
}
