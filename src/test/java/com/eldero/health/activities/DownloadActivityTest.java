/*
 * Seeds the video SDK's download records with one finished lesson, backed by a real file, and one
 * stopped lesson, then opens DownloadActivity and waits until its list holds both. Clicking the
 * stopped row starts nothing. Clicking the finished row starts a view intent on the saved file's
 * Uri.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.eldero.health.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DownloadActivityTest extends ScreenTest {

    /**
     * Builds a record in LD quality whose save path is the file's absolute path, the path the
     * finished row must open.
     */
    private static AliyunDownloadMediaInfo record(String vid, String title, AliyunDownloadMediaInfo.Status status, File file) {
        AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
        info.setVid(vid);
        info.setTitle(title);
        info.setQuality("LD");
        info.setStatus(status);
        info.setSavePath(file.getAbsolutePath());
        return info;
    }

    @Test
    public void listsVideoDownloadsAndOpensAFinishedOne() throws Exception {
        File done = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v101_LD.mp4");
        // Only the finished lesson has a file on disk, 64 bytes long; the stopped one's path is
        // never written.
        new FileOutputStream(done).write(new byte[64]);
        DownloadDataProvider provider = DownloadDataProvider.getSingleton(RuntimeEnvironment.getApplication());
        provider.addDownloadMediaInfo(record("v101", "第一节 建筑分类", AliyunDownloadMediaInfo.Status.Complete, done));
        provider.addDownloadMediaInfo(record("v102", "第二节 耐火等级", AliyunDownloadMediaInfo.Status.Stop,
                new File(done.getParent(), "v102_LD.mp4")));

        final DownloadActivity a = start(DownloadActivity.class, intent(DownloadActivity.class));
        // The list is filled after start, so waitFor runs the main looper until both records are
        // in.
        waitFor(() -> a.list.length() == 2);
        View stopped = row(a, 1);
        assertEquals("第二节 耐火等级", ((TextView) stopped.findViewById(R.id.list_title)).getText().toString());
        stopped.performClick();
        // No intent is started for a row whose download is not complete.
        assertNull(next());
        row(a, 0).performClick();
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(done), open.getData());
    }
}
