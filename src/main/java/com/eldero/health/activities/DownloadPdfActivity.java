/*
 * Shows the files and folders of one download directory as a pull-to-refresh list and lets the
 * user browse into folders and open files. getFolderList scans a folder on a new thread, builds
 * FileBean entries, sorts them with sort(), and then swaps them into the adapter's list on the UI
 * thread. currentFile records the folder last requested, and onBackPressed walks up from it one
 * parent at a time until it reaches baseFile, where the activity finishes. Tapping a folder row
 * calls getFolderList again, and tapping a file row calls openFile.
 */
package com.eldero.health.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;
import com.eldero.health.utils.FileUtils;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadPdfActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Root of the browsing tree, read once when the class loads; onBackPressed compares it by
     * exact string with currentFile and with parent absolute paths, so it must be in the form
     * getAbsolutePath produces.
     */
    public static String baseFile = FileUtils.getDownloadFubaDir();

    /**
     * Set by getFolderList before the scan finishes, so back navigation works from the folder
     * requested, even while it is still loading.
     */
    String currentFile;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    /**
     * Backing data for OrderAdapter; it is cleared and refilled only inside the runOnUiThread
     * block of getFolderList.
     */
    private ArrayList<FileBean> list = new ArrayList<>();

    private OrderAdapter adapter = new OrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        initView();
        // Called after initView so the refresh listener registered there is already in place.
        list_smart.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText("我的下载");

        titlebar_left.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        // Load-more is switched off on the next lines, so this listener is left empty.
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    /**
     * Always lists baseFile with the base title, whatever folder is on screen, so pull-to-refresh
     * returns to the root.
     */
    private void refresh() {
        getFolderList(baseFile, "我的下载");
    }

    /**
     * If the folder is missing, is not a directory or cannot be listed, found stays empty and the
     * screen shows an empty list with the new title. The title changes only after the scan, but
     * currentFile changes at once.
     */
    private void getFolderList(String folder, final String name) {
        currentFile = folder;
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // filled here and handed to the adapter's list on the UI thread
                final ArrayList<FileBean> found = new ArrayList<>();
                File file = new File(folder);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // listFiles returns null when the directory cannot be read, which the next
                        // check guards.
                        File[] files = file.listFiles();
                        if (null != files) {
                            for (int i = 0; i < files.length; i++) {
                                File itemFile = files[i];
                                FileBean fi = new FileBean();
                                fi.name = itemFile.getName();
                                fi.path = itemFile.getAbsolutePath();
                                fi.isDir = itemFile.isDirectory();
                                fi.size = FileUtils.getFileSize(itemFile.getAbsolutePath());
                                fi.time = itemFile.lastModified();
                                if (itemFile.isDirectory()) {
                                    fi.image = R.drawable.filetype_folder;
                                } else {
                                    // Picks the row icon from the extension: "txt" or "text" get
                                    // the text icon, "pdf" gets the pdf icon, and anything else
                                    // gets the unknown icon.
                                    String type = FileUtils.getFileType(itemFile.getName());
                                    if (type.equals("txt") || type.equals("text")) {
                                        fi.image = R.drawable.filetype_txt;
                                    } else if (type.equals("pdf")) {
                                        fi.image = R.mipmap.pdf;
                                    } else {
                                        fi.image = R.drawable.filetype_unknow;
                                    }
                                }
                                found.add(fi);
                            }
                            // Sorting runs off the UI thread on the local list, before the list is
                            // handed over.
                            Collections.sort(found, sort());
                        }
                    }
                }
                // Views and the adapter's list must be touched on the main thread, so the results
                // are applied there in one step: clear, add all, notify.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        list.clear();
                        list.addAll(found);
                        adapter.notifyDataSetChanged();
                        // Stops the header even when the load came from a row tap or back press
                        // rather than a pull.
                        finishRefresh();
                        titlebar_text.setText(name);
                    }
                });
            }
        }).start();
    }

    /**
     * Orders folders before files (0 versus 1), then by extension with String.compareTo, then by
     * name through FileUtils.compareAB. For example, folder "b" against file "a.pdf" gives 0 - 1 =
     * -1, so the folder comes first; "x.pdf" against "a.txt" compares "pdf" with "txt", so x.pdf
     * comes first.
     */
    public static Comparator<FileBean> sort() {
        return new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                int dira = a.isDir ? 0 : 1;
                int dirb = b.isDir ? 0 : 1;
                if (dira == dirb) {
                    String tp1 = FileUtils.getFileType(a.name);
                    String tp2 = FileUtils.getFileType(b.name);
                    if (tp1.compareTo(tp2) == 0) {
                        return FileUtils.compareAB(a.name, b.name);
                    }
                    return tp1.compareTo(tp2);
                } else {
                    return dira - dirb;
                }
            }
        };
    }

    /**
     * Posts to the UI thread and checks that the file still exists before building a view intent
     * with a file Uri and the MIME type from FileUtils. When no installed app handles that type,
     * startActivity throws, and a toast is shown instead.
     */
    public void openFile(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    ToastUtil.showToastN("文件不存在");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String type = FileUtils.getMIMEType(file);
                    intent.setDataAndType(Uri.fromFile(file), type);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DownloadPdfActivity.this, "本机没有相关软件，请下载相关软件！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides any soft keyboard through the window of the status view before handling the click.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                main_statuTop.getWindowToken(), 0);
        int vId = v.getId();
        if (vId == R.id.titlebar_left) {
            onBackPressed();
        }
    }

    /**
     * At the root it finishes; otherwise it loads the parent of currentFile. For example, with
     * base /d and current /d/a/b, the parent /d/a is listed with title "a". A parent equal to base
     * goes through refresh() instead, so the root title is restored.
     */
    @Override
    public void onBackPressed() {
        if (baseFile.equals(currentFile)) {
            finish();
        } else {
            File file = new File(currentFile);
            File parent = file.getParentFile();
            if (baseFile.equals(parent.getAbsolutePath())) {
                refresh();
            } else {
                getFolderList(parent.getAbsolutePath(), parent.getName());
            }
        }
    }

    /**
     * Null-safe, and ends whichever of the refresh or load-more animations is running.
     */
    public void finishRefresh() {
        if (null != list_smart) {
            if (list_smart.isRefreshing()) {
                list_smart.finishRefresh();
            }
            if (list_smart.isLoading()) {
                list_smart.finishLoadmore();
            }
        }
    }

    /**
     * Reads the activity's list field directly, so it reflects each notifyDataSetChanged from
     * getFolderList.
     */
    public class OrderAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_message_list, parent, false);
            return new MyRecycleHolder(viewType, v);
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, final int position) {
            // The bean is captured at bind time, so the click acts on the entry that row was bound
            // to.
            final FileBean bean = list.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isDir) {
                        getFolderList(bean.path, bean.name);
                    } else {
                        openFile(bean.path);
                    }
                }
            });
            CsUtil.setGlideImage(bean.image, R.mipmap.default_image, holder.image);
            holder.title.setText(bean.name);
            // The subtitle shows lastModified milliseconds, passed as a string and formatted with
            // the normal_time string resource.
            holder.des.setText(DateTimeUtil.parseToString("" + bean.time, getResources().getString(R.string.normal_time)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use the single item_message_list layout.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView image;
        TextView title;
        TextView des;
        TextView time;

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        /**
         * Looks up the row views, makes the icon visible and hides the separate time view, because
         * the date is shown in des.
         */
        public void getholder(int viewType, View itemView) {
            itemClick = itemView.findViewById(R.id.itemClick);
            image = itemView.findViewById(R.id.list_image);
            title = itemView.findViewById(R.id.list_title);
            des = itemView.findViewById(R.id.list_des);
            time = itemView.findViewById(R.id.list_time);
            image.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
        }
    }

    /**
     * One listed entry: image holds a drawable or mipmap resource id, time holds lastModified in
     * milliseconds, and size is the string from FileUtils.getFileSize.
     */
    public class FileBean {
        String name;
        boolean isDir;
        String size;
        Object image;
        String path;
        long time;
    }
}
