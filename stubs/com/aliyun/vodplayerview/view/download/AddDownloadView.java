// Stand-in for the Aliyun player view's "add download" chooser (outside code no registry serves).
package com.aliyun.vodplayerview.view.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;

import java.util.ArrayList;
import java.util.List;

/** One radio button per quality, then "下载", "取消" and, in full screen, "已下载视频". */
public class AddDownloadView extends LinearLayout {
    private final RadioGroup qualities;
    private final List<AliyunDownloadMediaInfo> infos = new ArrayList<>();
    private OnViewClickListener onViewClickListener;
    private OnShowNativeVideoBtnClickListener onShowVideoListener;

    public AddDownloadView(Context context, AliyunScreenMode mode) {
        super(context);
        setOrientation(VERTICAL);
        qualities = new RadioGroup(context);
        addView(qualities);
        addView(button("下载", new OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = qualities.indexOfChild(qualities.findViewById(qualities.getCheckedRadioButtonId()));
                if (onViewClickListener != null && checked >= 0) {
                    onViewClickListener.onDownload(infos.get(checked));
                }
            }
        }));
        addView(button("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickListener != null) {
                    onViewClickListener.onCancel();
                }
            }
        }));
        if (mode == AliyunScreenMode.Full) {
            addView(button("已下载视频", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShowVideoListener != null) {
                        onShowVideoListener.onShowVideo();
                    }
                }
            }));
        }
    }

    private Button button(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void onPrepared(List<AliyunDownloadMediaInfo> list) {
        infos.clear();
        qualities.removeAllViews();
        if (list == null) {
            return;
        }
        infos.addAll(list);
        for (AliyunDownloadMediaInfo info : list) {
            RadioButton radio = new RadioButton(getContext());
            radio.setId(View.generateViewId());
            radio.setText(info.getQuality() + " " + info.getSize() / 1024 + "KB");
            qualities.addView(radio);
        }
        if (!list.isEmpty()) {
            qualities.check(qualities.getChildAt(0).getId());
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        onViewClickListener = listener;
    }

    public void setOnShowVideoListLisener(OnShowNativeVideoBtnClickListener listener) {
        onShowVideoListener = listener;
    }

    public interface OnViewClickListener {
        void onCancel();

        void onDownload(AliyunDownloadMediaInfo info);
    }

    public interface OnShowNativeVideoBtnClickListener {
        void onShowVideo();
    }
}
