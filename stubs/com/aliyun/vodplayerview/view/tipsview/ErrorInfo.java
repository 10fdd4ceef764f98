// Stand-in for the Aliyun player view's error kinds (outside code no registry serves).
package com.aliyun.vodplayerview.view.tipsview;

public enum ErrorInfo {
    Normal, UnConnectInternet
}
