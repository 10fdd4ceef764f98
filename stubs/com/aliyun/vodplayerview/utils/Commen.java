// Stand-in for the Aliyun player view's asset copier (outside code no registry serves).
package com.aliyun.vodplayerview.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies assets/&lt;assetDir&gt; to &lt;external storage&gt;/&lt;sdDir&gt; and reports the outcome on the main thread. */
public class Commen {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FileOperateCallback callback;
    private String error;

    private Commen(Context context) {
        this.context = context;
    }

    /** One copier per call, so that each caller's callback gets its own copy's outcome. */
    public static Commen getInstance(Context context) {
        return new Commen(context);
    }

    public Commen copyAssetsToSD(String assetDir, String sdDir) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), sdDir);
            dir.mkdirs();
            for (String name : context.getAssets().list(assetDir)) {
                InputStream in = context.getAssets().open(assetDir + "/" + name);
                OutputStream out = new FileOutputStream(new File(dir, name));
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        // the caller sets its callback after this returns: report once the main thread is free
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(error);
                }
            }
        });
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    public void onDestroy() {
        callback = null;
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
