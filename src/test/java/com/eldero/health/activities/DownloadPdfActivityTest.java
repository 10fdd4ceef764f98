/*
 * Builds a chapter folder holding 10.pdf and 2.pdf, plus a loose handout.pdf, under
 * FileUtils.getDownloadFubaDir(), then walks the tree in DownloadPdfActivity. The top level lists
 * the folder and then the file. Opening the folder lists its files and sets the title, back
 * returns to the top level titled "我的下载", and clicking the handout starts a PDF view intent on its
 * file.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

public class DownloadPdfActivityTest extends ScreenTest {

    @SuppressWarnings("unchecked")
    private static View row(DownloadPdfActivity a, int i) {
        RecyclerView.Adapter adapter = a.list_recycler.getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder(a.list_recycler, 0);
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.list_title)).getText().toString();
    }

    @Test
    public void browsesFoldersAndOpensFile() throws Exception {
        File base = new File(FileUtils.getDownloadFubaDir());
        File folder = new File(base, "第一章");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "10.pdf")).close();
        new FileOutputStream(new File(folder, "2.pdf")).close();
        File handout = new File(base, "handout.pdf");
        new FileOutputStream(handout).close();

        // The screen is started with a null intent, so it opens at the top level.
        final DownloadPdfActivity a = start(DownloadPdfActivity.class, null);
        waitFor(() -> a.list_recycler.getAdapter().getItemCount() == 2);
        assertEquals("第一章", title(row(a, 0)));
        assertEquals("handout.pdf", title(row(a, 1)));

        row(a, 0).findViewById(R.id.itemClick).performClick();
        // the rows shown stay the adapter's until the folder's rows reach it on the UI thread
        assertEquals(2, a.list_recycler.getAdapter().getItemCount());
        waitFor(() -> "第一章".equals(a.titlebar_text.getText().toString()));
        // "2.pdf" before "10.pdf" shows the files are not in plain string order, where "10.pdf"
        // would come first.
        assertEquals("2.pdf", title(row(a, 0)));
        assertEquals("10.pdf", title(row(a, 1)));

        a.onBackPressed();
        waitFor(() -> "我的下载".equals(a.titlebar_text.getText().toString()));
        assertEquals("handout.pdf", title(row(a, 1)));

        row(a, 1).findViewById(R.id.itemClick).performClick();
        // A condition that is already true still idles the main looper once, so the open that the
        // click posts runs before next() is read.
        waitFor(() -> true);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(handout), open.getData());
        assertEquals("application/pdf", open.getType());
    }
}
