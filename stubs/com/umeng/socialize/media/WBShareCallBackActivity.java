// Stand-in for the Umeng social SDK (not served by any registry): Weibo's callback screen. Shares
// go through the system share sheet here, so nothing calls back; it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
