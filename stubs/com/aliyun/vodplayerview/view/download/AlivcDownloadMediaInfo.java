// Stand-in for the Aliyun player view's download list row (outside code no registry serves).
package com.aliyun.vodplayerview.view.download;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

public class AlivcDownloadMediaInfo {
    private final AliyunDownloadMediaInfo info;
    boolean checked;

    public AlivcDownloadMediaInfo(AliyunDownloadMediaInfo info) {
        this.info = info;
    }

    public AliyunDownloadMediaInfo getAliyunDownloadMediaInfo() {
        return info;
    }
}
