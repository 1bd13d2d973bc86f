// Stand-in for the Umeng social SDK (not served by any registry): a share picture given by URL.
// The system share sheet gets text only, so the picture is not sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
