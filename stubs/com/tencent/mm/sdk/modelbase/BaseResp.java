// Stand-in for the WeChat SDK (not served by any registry): WeChat's answer (0 done, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's BaseResp also has transaction, openId and getType(), which are absent here.
 */
public class BaseResp {

    public int errCode;
    public String errStr;
}
