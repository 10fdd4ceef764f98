/*
 * Shows the media downloads recorded by DownloadDataProvider instead of a server list. initData
 * takes the provider's map into infos and builds one {"vid": key} object per entry, so each row
 * carries only the key and bind looks the full info up in infos. Rows show the title (or the vid
 * when the title is empty), a status word, the quality and the progress. Only finished downloads
 * react to a tap, by handing the saved file to another app.
 */
package com.eldero.health.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.FileUtils;
import com.eldero.health.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 我的缓存: the video downloads that DownloadDataProvider keeps; a finished one opens in a player.
 */
public class DownloadActivity extends BaseListActivity {
    /**
     * Replaced on each refresh. bind reads from it, so it must be the same map the row array was
     * built from.
     */
    private Map<String, AliyunDownloadMediaInfo> infos;

    @Override
    String title() {
        return CsUtil.getString(R.string.video_download_mine);
    }

    @Override
    void initData() {
        infos = DownloadDataProvider.getSingleton(this).getAllDownloadMediaInfo();
        JSONArray array = new JSONArray();
        try {
            // The map's key order decides the row order.
            for (String vid : infos.keySet()) {
                array.put(new JSONObject().put("vid", vid));
            }
        } catch (JSONException e) {
            CsUtil.e("Download:" + e.getMessage());
        }
        show(array);
        // No network request is involved, so the spinner is stopped here directly.
        list_smart.finishRefresh();
    }

    @Override
    void bind(MyRecycleHolder holder, JSONObject item) {
        final AliyunDownloadMediaInfo info = infos.get(item.optString("vid"));
        holder.title.setText(TextUtils.isEmpty(info.getTitle()) ? info.getVid() : info.getTitle());
        final boolean complete = info.getStatus() == AliyunDownloadMediaInfo.Status.Complete;
        // Any status not tested below keeps the "downloading" text.
        int status = R.string.download_downloading;
        if (complete) {
            status = R.string.download_complete;
        } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Stop) {
            status = R.string.download_pause;
        } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Error) {
            status = R.string.download_error;
        } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Wait) {
            status = R.string.download_wait;
        }
        holder.des.setText(CsUtil.getString(status) + " " + info.getQuality() + " " + info.getProgress() + "%");
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an unfinished download does nothing.
                if (complete) {
                    openFile(new File(info.getSavePath()));
                }
            }
        });
    }

    private void openFile(File file) {
        // Checked first because a finished record can point to a file that no longer exists.
        if (!file.exists()) {
            ToastUtil.showToastN("文件不存在");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes a file URI with the MIME type worked out by FileUtils, so the system picks a
            // matching viewer.
            intent.setDataAndType(Uri.fromFile(file), FileUtils.getMIMEType(file));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastN("本机没有相关软件，请下载相关软件！");
        }
    }
}
