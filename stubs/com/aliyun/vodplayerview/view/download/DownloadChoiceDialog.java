// Stand-in for the Aliyun player view's download chooser dialog (outside code no registry serves).
package com.aliyun.vodplayerview.view.download;

import android.app.Dialog;
import android.content.Context;

import com.aliyun.vodplayerview.widget.AliyunScreenMode;

public class DownloadChoiceDialog extends Dialog {
    public DownloadChoiceDialog(Context context, AliyunScreenMode mode) {
        super(context);
    }
}
