/*
 * Robolectric test that a download-complete broadcast for a successful APK download makes the app
 * start an install intent. It enqueues a request with the shadow DownloadManager, marks it
 * successful, sends ACTION_DOWNLOAD_COMPLETE with the download id, and checks the action, data
 * URI, read-grant flag and APK MIME type of the started intent.
 */
package com.eldero.health.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eldero.health.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadManagerReceiverTest extends AppTest {

    @Test
    public void finishedApkOpenedForInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Uri apk = Uri.fromFile(new File(app.getExternalCacheDir(), "health-3.1.apk"));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://update.example/health-3.1.apk"))
                .setDestinationUri(apk);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(request);
        // The status is set through the request's shadow before the broadcast is sent, so it
        // already reads as successful when the broadcast arrives.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> true);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // a content URI that the installer may read: a file URI would throw FileUriExposedException
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
        assertEquals("content", install.getData().getScheme());
        // Tests this single bit, so other flags on the intent don't affect the assertion.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
