// Stand-in for the Aliyun player view's download records (outside code no registry serves): kept as JSON in SharedPreferences.
package com.aliyun.vodplayerview.view.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's video download records, one per vid, in the order they were added. */
public class DownloadDataProvider {
    private static DownloadDataProvider singleton;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, AliyunDownloadMediaInfo> infos = new LinkedHashMap<>();

    private DownloadDataProvider(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("aliyun_downloads", Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString("list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
                info.setVid(o.getString("vid"));
                info.setTitle(o.optString("title"));
                info.setQuality(o.optString("quality"));
                info.setSize(o.optLong("size"));
                info.setProgress(o.optInt("progress"));
                info.setStatus(AliyunDownloadMediaInfo.Status.valueOf(o.getString("status")));
                info.setSavePath(o.optString("savePath"));
                infos.put(info.getVid(), info);
            }
        } catch (JSONException e) {
            infos.clear();
        }
    }

    public static synchronized DownloadDataProvider getSingleton(Context context) {
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            singleton = new DownloadDataProvider(context.getApplicationContext());
        }
        return singleton;
    }

    /** The records by vid. */
    public synchronized Map<String, AliyunDownloadMediaInfo> getAllDownloadMediaInfo() {
        return new LinkedHashMap<>(infos);
    }

    public synchronized void addDownloadMediaInfo(AliyunDownloadMediaInfo info) {
        infos.put(info.getVid(), info);
        save();
    }

    public synchronized void updateDownloadMediaInfo(AliyunDownloadMediaInfo info) {
        if (infos.containsKey(info.getVid())) {
            addDownloadMediaInfo(info);
        }
    }

    /** Drops the records and their files. */
    public synchronized void deleteAllDownloadInfo(List<AlivcDownloadMediaInfo> list) {
        for (AlivcDownloadMediaInfo item : list) {
            AliyunDownloadMediaInfo info = infos.remove(item.getAliyunDownloadMediaInfo().getVid());
            if (info != null && info.getSavePath() != null) {
                new File(info.getSavePath()).delete();
            }
        }
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (AliyunDownloadMediaInfo info : infos.values()) {
                array.put(new JSONObject().put("vid", info.getVid()).put("title", info.getTitle())
                        .put("quality", info.getQuality()).put("size", info.getSize())
                        .put("progress", info.getProgress()).put("status", info.getStatus().name())
                        .put("savePath", info.getSavePath()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("list", array.toString()).apply();
    }
}
