// Stand-in for the Pgyer update SDK's AppBean: the newest version of the app.
package com.pgyersdk.update.javabean;

public class AppBean {
    private final String downloadURL;

    public AppBean(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
