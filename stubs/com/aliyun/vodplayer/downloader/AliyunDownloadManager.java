// Stand-in for the Aliyun VOD downloader (a media service no registry serves): writes each download as a local file.
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunVidSts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers three qualities of a vid, runs at most getMaxNums() downloads at a time (the rest wait),
 * writes each one in ten steps into the configured folder, and reports to the listener on the
 * main thread.
 */
public class AliyunDownloadManager {
    /**
     * The three qualities are fixed in this stub, whereas the real downloader lists the formats
     * that the VOD service reports for the vid.
     */
    private static final String[] QUALITIES = {"LD", "SD", "HD"};
    private static final int STEPS = 10;
    private static AliyunDownloadManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AliyunDownloadMediaInfo> running = new ArrayList<>();
    private final List<AliyunDownloadMediaInfo> waiting = new ArrayList<>();
    private AliyunDownloadConfig config = new AliyunDownloadConfig();
    private AliyunRefreshStsCallback refreshStsCallback;
    private AliyunDownloadInfoListener listener;

    private AliyunDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AliyunDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setDownloadConfig(AliyunDownloadConfig config) {
        this.config = config;
    }

    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        refreshStsCallback = callback;
    }

    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        this.listener = listener;
    }

    /** Lists the qualities of the vid (onPrepared), or reports onError without credentials. */
    public void prepareDownloadMedia(AliyunVidSts sts) {
        final List<AliyunDownloadMediaInfo> infos = new ArrayList<>();
        for (int i = 0; i < QUALITIES.length; i++) {
            AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
            info.setVid(sts.getVid());
            info.setTitle(sts.getTitle());
            info.setQuality(QUALITIES[i]);
            // Sizes are fixed here, 16384, 32768 and 49152 bytes for LD, SD and HD, rather than
            // the real sizes the service reports.
            info.setSize((i + 1) * 16 * 1024);
            info.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
            info.setSavePath(new File(config.getDownloadDir(), sts.getVid() + "_" + QUALITIES[i] + ".mp4").getAbsolutePath());
            infos.add(info);
        }
        if (!hasCredentials(sts)) {
            error(infos.get(0), "no STS credentials");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPrepared(infos);
                }
            }
        });
    }

    public void addDownloadMedia(AliyunDownloadMediaInfo info) {
        info.setStatus(AliyunDownloadMediaInfo.Status.Idle);
    }

    public synchronized void startDownloadMedia(final AliyunDownloadMediaInfo info) {
        if (find(running, info) != null || find(waiting, info) != null) {
            return;
        }
        if (running.size() >= config.getMaxNums()) {
            info.setStatus(AliyunDownloadMediaInfo.Status.Wait);
            waiting.add(info);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onWait(info);
                    }
                }
            });
            return;
        }
        info.setStatus(AliyunDownloadMediaInfo.Status.Start);
        running.add(info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(info);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
    }

    public synchronized void stopDownloadMedia(final AliyunDownloadMediaInfo info) {
        AliyunDownloadMediaInfo task = find(running, info);
        if (task == null) {
            task = find(waiting, info);
        }
        if (task == null) {
            return;
        }
        running.remove(task);
        waiting.remove(task);
        task.setStatus(AliyunDownloadMediaInfo.Status.Stop);
        info.setStatus(AliyunDownloadMediaInfo.Status.Stop);
        final AliyunDownloadMediaInfo stopped = task;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStop(stopped);
                }
            }
        });
        startNext();
    }

    public void stopDownloadMedias(List<AliyunDownloadMediaInfo> infos) {
        for (AliyunDownloadMediaInfo info : new ArrayList<>(infos)) {
            stopDownloadMedia(info);
        }
    }

    public synchronized List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        List<AliyunDownloadMediaInfo> list = new ArrayList<>(running);
        list.addAll(waiting);
        return list;
    }

    /** Runs on its own thread: writes the steps still missing, checking for a stop before each. */
    private void download(final AliyunDownloadMediaInfo info) {
        AliyunVidSts sts = refreshStsCallback == null ? null : refreshStsCallback.refreshSts(
                info.getVid(), info.getQuality(), "mp4", info.getTitle(), false);
        if (sts == null || !hasCredentials(sts)) {
            if (finish(info, AliyunDownloadMediaInfo.Status.Error)) {
                error(info, "no STS credentials");
            }
            return;
        }
        File file = new File(info.getSavePath());
        file.getParentFile().mkdirs();
        int done = info.getProgress() * STEPS / 100;
        try (FileOutputStream out = new FileOutputStream(file, done > 0)) {
            // Writes zero-filled steps instead of fetching media from the service. For LD, 16384 /
            // 10 gives 1638 bytes a step, so the finished file holds 16380 bytes, a little less
            // than getSize().
            byte[] step = new byte[(int) (info.getSize() / STEPS)];
            for (int i = done + 1; i <= STEPS; i++) {
                if (info.getStatus() != AliyunDownloadMediaInfo.Status.Start) {
                    return;
                }
                out.write(step);
                Thread.sleep(20);
                final int percent = i * 100 / STEPS;
                info.setProgress(percent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProgress(info, percent);
                        }
                    }
                });
            }
        } catch (IOException | InterruptedException e) {
            if (finish(info, AliyunDownloadMediaInfo.Status.Error)) {
                error(info, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (finish(info, AliyunDownloadMediaInfo.Status.Complete)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCompletion(info);
                    }
                }
            });
        }
    }

    /** Ends a running task (false when it was stopped meanwhile) and starts a waiting one. */
    private synchronized boolean finish(AliyunDownloadMediaInfo info, AliyunDownloadMediaInfo.Status status) {
        if (!running.remove(info)) {
            return false;
        }
        info.setStatus(status);
        startNext();
        return true;
    }

    private synchronized void startNext() {
        while (running.size() < config.getMaxNums() && !waiting.isEmpty()) {
            AliyunDownloadMediaInfo next = waiting.remove(0);
            next.setStatus(AliyunDownloadMediaInfo.Status.Idle);
            startDownloadMedia(next);
        }
    }

    private void error(final AliyunDownloadMediaInfo info, final String msg) {
        info.setStatus(AliyunDownloadMediaInfo.Status.Error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every error in this stub reports code -1 and an empty request id, unlike the
                    // real SDK, which passes on the service's error code and request id.
                    listener.onError(info, -1, msg, "");
                }
            }
        });
    }

    private static boolean hasCredentials(AliyunVidSts sts) {
        return !TextUtils.isEmpty(sts.getAcId()) && !TextUtils.isEmpty(sts.getSecurityToken());
    }

    private static AliyunDownloadMediaInfo find(List<AliyunDownloadMediaInfo> list, AliyunDownloadMediaInfo info) {
        for (AliyunDownloadMediaInfo item : list) {
            if (TextUtils.equals(item.getVid(), info.getVid()) && TextUtils.equals(item.getQuality(), info.getQuality())) {
                return item;
            }
        }
        return null;
    }
}
