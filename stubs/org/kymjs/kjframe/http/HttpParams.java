// Stand-in for KJFrame's HttpParams (not served by any registry): the request headers the app sets.
package org.kymjs.kjframe.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
