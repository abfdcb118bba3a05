// Stand-in for the maker's no-internet library (com.foxcode.android.common.nointernet): the dialog's texts and
// callback. A Java class, because its callers use both its setters and Kotlin property syntax.
package com.foxcode.android.common.nointernet.ui;

import com.foxcode.android.common.nointernet.callbacks.ConnectionCallback;

public class NoInternetDialogProperties {
    private String noInternetConnectionTitle;
    private String noInternetConnectionMessage;
    private String wifiOnButtonText;
    private String mobileDataOnButtonText;
    private ConnectionCallback connectionCallback;

    public String getNoInternetConnectionTitle() {
        return noInternetConnectionTitle;
    }

    public void setNoInternetConnectionTitle(String noInternetConnectionTitle) {
        this.noInternetConnectionTitle = noInternetConnectionTitle;
    }

    public String getNoInternetConnectionMessage() {
        return noInternetConnectionMessage;
    }

    public void setNoInternetConnectionMessage(String noInternetConnectionMessage) {
        this.noInternetConnectionMessage = noInternetConnectionMessage;
    }

    public String getWifiOnButtonText() {
        return wifiOnButtonText;
    }

    public void setWifiOnButtonText(String wifiOnButtonText) {
        this.wifiOnButtonText = wifiOnButtonText;
    }

    public String getMobileDataOnButtonText() {
        return mobileDataOnButtonText;
    }

    public void setMobileDataOnButtonText(String mobileDataOnButtonText) {
        this.mobileDataOnButtonText = mobileDataOnButtonText;
    }

    public ConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }
}
