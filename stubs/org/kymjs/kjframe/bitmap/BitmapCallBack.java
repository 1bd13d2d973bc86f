// Stand-in for KJFrame's BitmapCallBack (not served by any registry): called on the main thread.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure(Exception e) {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
