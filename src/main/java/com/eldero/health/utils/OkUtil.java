package com.eldero.health.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eldero.health.beans.KeyBean;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The app's HTTP calls: one client, answers delivered on the main thread.
 */
public class OkUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public abstract static class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /** Form post. */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        enqueue(request(url).post(body.build()).build(), callback, null);
    }

    /** Multipart post of one file under fileKey, with the params beside it. */
    public static void postAsyn(String url, ResultCallback<String> callback, File file, String fileKey,
                                Map<String, String> params) throws IOException {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        enqueue(request(url).post(body.build()).build(), callback, null);
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        enqueue(request(url).build(), callback, null);
    }

    /** Saves the file at url as destDir/fileName; the callback gets its path. */
    public static void downloadAsyn(String url, String destDir, String fileName, ResultCallback<String> callback) {
        enqueue(request(url).build(), callback, new File(destDir, fileName));
    }

    private static Request.Builder request(String url) {
        Request.Builder b = new Request.Builder().url(url);
        String token = SharedpUtil.getString(KeyBean.token, "");
        if (!TextUtils.isEmpty(token)) {
            b.header("XX-Token", token);
        }
        return b.header("XX-Device-Type", "android").header("XX-Class-Id", KeyBean.class_id);
    }

    /** Answers with the body as text, or with the path of target once the body is saved there. */
    private static void enqueue(final Request request, final ResultCallback<String> callback, final File target) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                error(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String result;
                    if (target == null) {
                        result = response.body().string();
                    } else {
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                        result = target.getAbsolutePath();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException e) {
                    error(request, e, callback);
                }
            }
        });
    }

    private static void error(final Request request, final Exception e, final ResultCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
