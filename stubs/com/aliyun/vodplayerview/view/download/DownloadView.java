// Stand-in for the Aliyun player view's list of downloads (outside code no registry serves).
package com.aliyun.vodplayerview.view.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * A row per download: a check box (marks it for "删除"), its title and state (a tap opens it), and
 * a start/stop button while it is not complete.
 */
public class DownloadView extends LinearLayout {
    private final ArrayList<AlivcDownloadMediaInfo> infos = new ArrayList<>();
    private final LinearLayout rows;
    private OnDownloadViewListener onDownloadViewListener;
    private OnDownloadItemClickListener onDownloadItemClickListener;

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
        Button delete = new Button(context);
        delete.setText("删除");
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AlivcDownloadMediaInfo> checked = new ArrayList<>();
                for (AlivcDownloadMediaInfo info : infos) {
                    if (info.checked) {
                        checked.add(info);
                    }
                }
                if (onDownloadViewListener != null) {
                    onDownloadViewListener.onDeleteDownloadInfo(checked);
                }
            }
        });
        addView(delete);
    }

    public void addAllDownloadMediaInfo(Map<String, AliyunDownloadMediaInfo> all) {
        for (AliyunDownloadMediaInfo info : all.values()) {
            infos.add(new AlivcDownloadMediaInfo(info));
        }
        showRows();
    }

    /** Removes the checked rows. */
    public void deleteDownloadInfo() {
        for (int i = infos.size() - 1; i >= 0; i--) {
            if (infos.get(i).checked) {
                infos.remove(i);
            }
        }
        showRows();
    }

    public void updateInfo(AliyunDownloadMediaInfo info) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getAliyunDownloadMediaInfo().getVid().equals(info.getVid())) {
                infos.set(i, new AlivcDownloadMediaInfo(info));
            }
        }
        showRows();
    }

    public void updateInfoByComplete(AliyunDownloadMediaInfo info) {
        updateInfo(info);
    }

    public void updateInfoByError(AliyunDownloadMediaInfo info) {
        updateInfo(info);
    }

    private void showRows() {
        rows.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            final AlivcDownloadMediaInfo item = infos.get(i);
            final AliyunDownloadMediaInfo info = item.getAliyunDownloadMediaInfo();
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            CheckBox check = new CheckBox(getContext());
            check.setChecked(item.checked);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.checked = isChecked;
                }
            });
            row.addView(check);
            TextView text = new TextView(getContext());
            text.setText(info.getTitle() + " " + info.getQuality() + " " + info.getStatus() + " " + info.getProgress() + "%");
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDownloadItemClickListener == null) {
                        return;
                    }
                    if (info.getStatus() == AliyunDownloadMediaInfo.Status.Complete) {
                        onDownloadItemClickListener.onDownloadedItemClick(position);
                    } else {
                        onDownloadItemClickListener.onDownloadingItemClick(infos, position);
                    }
                }
            });
            row.addView(text);
            if (info.getStatus() != AliyunDownloadMediaInfo.Status.Complete) {
                final boolean running = info.getStatus() == AliyunDownloadMediaInfo.Status.Start
                        || info.getStatus() == AliyunDownloadMediaInfo.Status.Wait;
                Button button = new Button(getContext());
                button.setText(running ? "暂停" : "开始");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDownloadViewListener == null) {
                            return;
                        }
                        if (running) {
                            onDownloadViewListener.onStop(info);
                        } else {
                            onDownloadViewListener.onStart(info);
                        }
                    }
                });
                row.addView(button);
            }
            rows.addView(row);
        }
    }

    public void setOnDownloadViewListener(OnDownloadViewListener listener) {
        onDownloadViewListener = listener;
    }

    public void setOnDownloadedItemClickListener(OnDownloadItemClickListener listener) {
        onDownloadItemClickListener = listener;
    }

    public interface OnDownloadViewListener {
        void onStop(AliyunDownloadMediaInfo mediaInfo);

        void onStart(AliyunDownloadMediaInfo mediaInfo);

        void onDeleteDownloadInfo(ArrayList<AlivcDownloadMediaInfo> infos);
    }

    public interface OnDownloadItemClickListener {
        void onDownloadedItemClick(int position);

        void onDownloadingItemClick(ArrayList<AlivcDownloadMediaInfo> infos, int position);
    }
}
