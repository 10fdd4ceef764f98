// Stand-in for the Pgyer update SDK: the progress and end of downLoadApk, on the main thread.
package com.pgyersdk.update;

import android.net.Uri;

public interface DownloadFileListener {
    void onProgressUpdate(Integer... args);

    void downloadFailed();

    void downloadSuccessful(Uri uri);
}
