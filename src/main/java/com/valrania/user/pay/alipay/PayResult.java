/*
 * Parses a raw Alipay result string once, in the constructor; the getters only return what it
 * found.
 */
package com.valrania.user.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 resultStatus={..};memo={..};result={..} 形式的字符串。
 * A missing part reads as null.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    // The value runs from "key={" to the next "};", or to the last "}" for the final part.
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        // For "resultStatus={A};memo={};result={B}", resultStatus starts at 0, skips its
        // 14-character prefix to index 14 and ends at the "};" at 18, giving "A"; result has no
        // "};" after it, so it runs to the last "}" and gives "B".
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
