/*
 * Reacts to system DownloadManager broadcasts. A tap on a download notification, or a finished
 * download, leads to a status query for that download id. When that download succeeded, an
 * ACTION_VIEW intent for an Android package is started so the system installer opens it.
 */
package com.eldero.health.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.eldero.health.application.CSApplication;

import java.io.File;

public class DownloadManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

            long[] references = intent
                    .getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);

            // Only the first of the tapped download ids is checked.
            if (references.length > 0) {

                checkState(references[0]);

            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            // -1 is the value used when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            checkState(downloadId);
        }
    }

    private void checkState(long downloadId) {

        // The application context is used here, not the receiver's context.
        DownloadManager downloadManager = (DownloadManager) CSApplication.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        // moveToFirst is false when no row matches the id; the cursor is closed on both branches.
        if (cursor.moveToFirst()) {

            long id = cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_ID));

            long down_length = cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

            long total_size = cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            int state = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));

            String path = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

            // All needed columns are read before the cursor is closed.
            cursor.close();

            // Logs progress as bytes so far over total, e.g. "512/1024".
            System.out.println("下载进度: " + down_length + "/" + total_size);

            // Only a successful download starts the installer; running, paused or failed states
            // end here.
            if (state == DownloadManager.STATUS_SUCCESSFUL) {

                Intent install = new Intent();
                install.setAction(Intent.ACTION_VIEW);
                // started from the application context, so it needs its own task
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // a file:// URI may not leave the app from N on: the download's own content URI
                    Uri contentUri = downloadManager.getUriForDownloadedFile(id);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri,
                            "application/vnd.android.package-archive");
                } else {
                    // Before N the package is opened through a file URI built from the local
                    // filename column.
                    install.setDataAndType(Uri.fromFile(new File(path)),
                            "application/vnd.android.package-archive");
                }
                CSApplication.getContext().startActivity(install);

            }

        } else {

            cursor.close();
        }

    }
}
