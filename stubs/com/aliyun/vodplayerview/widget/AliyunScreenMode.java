// Stand-in for the Aliyun player view's screen mode (outside code no registry serves).
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
