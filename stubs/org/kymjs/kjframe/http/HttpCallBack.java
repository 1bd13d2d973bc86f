// Stand-in for KJFrame's HttpCallBack (not served by any registry): called on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    /** The response body of a 2xx answer. */
    public void onSuccess(String t) {
    }

    /** errorNo: the HTTP status, or -1 when no answer came; strMsg: the error body or the reason. */
    public void onFailure(int errorNo, String strMsg) {
    }
}
