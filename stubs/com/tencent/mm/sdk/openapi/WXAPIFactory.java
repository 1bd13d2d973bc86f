// Stand-in for the WeChat SDK (not served by any registry). No payment is made: a pay request is
// answered "cancelled by the user" (errCode -2), the way WeChat answers: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer, which handleIntent passes to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean paidForTest;

    /** For tests only: the next pay request is answered paid (errCode 0). */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean takePaid() {
        boolean paid = paidForTest;
        paidForTest = false;
        return paid;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return wxPackage() != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                PackageInfo info = wxPackage();
                return info == null ? 0 : info.versionCode;
            }

            private PackageInfo wxPackage() {
                try {
                    return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean registerApp(String id) {
                // Only logs and reports success, whereas the WeChat SDK registers the app id with
                // WeChat.
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only pay requests are answered here, whereas the WeChat SDK also sends share and
                // login requests to WeChat.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Log.i(TAG, "pay request " + ((PayReq) req).prepayId);
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra(EXTRA_ERR_CODE, takePaid() ? 0 : -2);
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only answers reach the handler here; the WeChat SDK also passes WeChat's own
                // requests to onReq.
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                resp.errStr = resp.errCode == 0 ? null : "user cancelled";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
