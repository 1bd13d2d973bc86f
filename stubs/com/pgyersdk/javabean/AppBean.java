// Stand-in for the Pgyer SDK (not served by any registry): a published version.
package com.pgyersdk.javabean;

public class AppBean {

    private final String downloadURL;

    public AppBean(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
