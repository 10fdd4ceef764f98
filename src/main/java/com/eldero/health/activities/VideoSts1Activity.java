/*
 * Plays a course's list of videos in a VOD player view, downloads them for offline playback and
 * reports how long each was watched. Start-up copies the encryption asset that downloads need and
 * builds the player. It then fetches temporary STS credentials into static fields and loads the
 * item list, either from the free intent extra or from the server. Every later online source, and
 * the download manager's refresh callback, is built from those static credentials. The list
 * adapter reads the shared list, the infos map of download states keyed by vid and the current
 * vid, so most state changes end in a notify call. Two background threads, driven by the volatile
 * flags isPause and isStart, pause playback after ten minutes and count watched seconds, while
 * SharedpUtil keeps the position per vid and the last vid per course title so a reopened course
 * resumes.
 */
package com.eldero.health.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayerview.utils.Commen;
import com.aliyun.vodplayerview.utils.FixedToastUtils;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.download.AddDownloadView;
import com.aliyun.vodplayerview.view.download.AlivcDialog;
import com.aliyun.vodplayerview.view.download.AlivcDownloadMediaInfo;
import com.aliyun.vodplayerview.view.download.DownloadChoiceDialog;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.aliyun.vodplayerview.view.download.DownloadView;
import com.aliyun.vodplayerview.view.more.AliyunShowMoreValue;
import com.aliyun.vodplayerview.view.more.ShowMoreView;
import com.aliyun.vodplayerview.view.more.SpeedValue;
import com.aliyun.vodplayerview.view.tipsview.ErrorInfo;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.fragments.MainFragment;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.FileUtils;
import com.eldero.health.utils.MyVideoStsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.eldero.health.views.MyCircleView;
import com.eldero.health.views.PercentRelativeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoSts1Activity extends BaseActivity {
    /**
     * The credentials are static so the static nested MyRefreshStsCallback can read them. They are
     * shared by every instance of the activity, stay null until the first credentials reply
     * arrives, and are replaced only by initSts and onUrlTimeExpired.
     */
    static String accessKeyId;
    static String accessKeySecret;
    static String securityToken;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * The last screen mode seen by hideDownloadDialog and hideShowMoreDialog. Both compare an
     * incoming mode against it and update it only when they dismiss a dialog.
     */
    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;
    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    /**
     * These fields describe the playing item and are copied from its list entry by initSts,
     * initVideo, changePlaySource and the row tap. currentVid is also the SharedpUtil key under
     * which the playback position of that video is saved.
     */
    String currentVid;
    String currentIsSee;
    String currentTitle;
    String currentFile;
    /**
     * Set to UnConnectInternet by onNetUnConnected and back to Normal by onReNetConnected. onNext
     * checks it before advancing to another item.
     */
    private ErrorInfo currentError = ErrorInfo.Normal;
    /**
     * Intent extras read in onCreate. title doubles as the SharedpUtil key that remembers the last
     * played vid of this course. When free is not empty, it is a JSON array that is used instead
     * of the server list.
     */
    private String id;
    private String free;
    private String title;
    private String des;
    /**
     * Purchase flag checked by setPlaySource, where only "1" lets the video play. It starts as "1"
     * and is overwritten only when the list reply carries a data object. The free path and an
     * array reply therefore keep the default.
     */
    private String buy = "1";
    /**
     * Items of the course, each a JSON object with vid, name, is_see, length, live_file, paper_id
     * and id. getItemCount reads its length directly, which is why initVideo replaces a null list
     * with an empty array.
     */
    private JSONArray list = new JSONArray();
    /**
     * Index of the item being played. changePlaySource sets it, and onNext advances it and wraps
     * it to 0.
     */
    private int currentVideoPosition;
    /**
     * currentVidItemPosition and oldTime are set only by a row tap and form a two-second guard:
     * any button tap on the same row within 2000 ms of that row's last tap is ignored. Example:
     * row 3 is tapped at 0 ms; a tap on its handout icon at 1500 ms is dropped, and one at 2500 ms
     * runs.
     */
    private int currentVidItemPosition;
    private long oldTime;
    /**
     * True while the player plays a finished download from its save path. setPlaySource then
     * builds a local source from url, onNext skips its network error tip, and showMore refuses to
     * download.
     */
    private boolean isLocal = false;
    /**
     * Toggled by the header download button. While it is true, every row shows its download
     * controls instead of the exam button, and download taps take effect.
     */
    private boolean isDownload = false;
    private TextView video_name;
    private TextView video_des;
    private TextView video_download;
    @ViewInject(R.id.video_download_layout)
    RelativeLayout video_download_layout;
    @ViewInject(R.id.video_download_img)
    ImageView video_download_img;
    private MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    private RecyclerView recyclerView;
    @ViewInject(R.id.video_test)
    TextView video_test;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    String currentLength;
    String upId;
    String url;
    int currentPager;
    private int videoTime = 0;
    /**
     * Created by showMore and dismissed by hideShowMoreDialog when the player returns to Small
     * mode.
     */
    private AlivcShowMoreDialog showMoreDialog;
    private Handler handlers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect. The asset
        // copy starts first so it can run while the views are built.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        copyAssets();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alivc_player_layout_skin2);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        // Any of these four extras may be null. free and des are checked with TextUtils.isEmpty
        // before use, and title is used as a preference key.
        id = getIntent().getStringExtra("id");
        free = getIntent().getStringExtra("free");
        title = getIntent().getStringExtra("title");
        des = getIntent().getStringExtra("des");

        // timeThread runs only for a logged-in user. close() interrupts it in the reporting path,
        // and onDestroy interrupts both threads, which ends their loops.
        if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
            timeThread.start();
        }
        pauseThread.start();
        // The player view and the list must exist before initSts runs, because its reply calls
        // setPlaySource and notifies the adapter.
        initAliyunPlayerView();
        initView();
        initVideoListView();
        initSts();
    }

    /**
     * Download state per vid. It is filled from the provider once the asset copy succeeds and
     * updated by every download callback through updateInfo and updateInfoOnProgress. The adapter
     * reads it to draw each row's download icon and progress, and the row tap reads it to play a
     * finished file locally.
     */
    Map<String, AliyunDownloadMediaInfo> infos = new HashMap<>();

    /**
     * 获取assets资源  本地下载加密使用
     */
    private Commen commenUtils;
    /**
     * The download manager stays null until the asset copy reports success, so every download
     * entry point checks it before use.
     */
    private AliyunDownloadConfig config;
    private AliyunDownloadManager downloadManager;
    private DownloadView dialogDownloadView;

    /**
     * Copies the encryption asset folder to external storage. On success it configures the
     * download manager to read the encryption file from there and to save into a test_save folder,
     * one download at a time. The same callback registers the STS refresh callback and the
     * download listener and loads every stored download into infos. On failure nothing is
     * configured and downloadManager stays null.
     */
    private void copyAssets() {
        // 异步开启拷贝附件任务
        commenUtils = Commen.getInstance(getApplicationContext()).copyAssetsToSD("encrypt", "aliyun");
        commenUtils.setFileOperateCallback(new Commen.FileOperateCallback() {
            @Override
            public void onSuccess() {
                config = new AliyunDownloadConfig();
                // 设置加密文件的路径,这样SDK可以对其加密文件进行读取
                config.setSecretImagePath(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/aliyun/encryptedApp.dat");
                // 设置保存的路径
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test_save" + "/");
                // mkdir creates only this last folder, so it depends on the storage root already
                // existing.
                if (!file.exists()) {
                    file.mkdir();
                }
                config.setDownloadDir(file.getAbsolutePath());
                // 设置同时下载个数
                config.setMaxNums(1);
                downloadManager = AliyunDownloadManager.getInstance
                        (getApplicationContext());
                downloadManager.setDownloadConfig(config);
                downloadDataProvider = DownloadDataProvider.getSingleton(getApplicationContext());
                //设置Sts刷新回调
                downloadManager.setRefreshStsCallback(new MyRefreshStsCallback());
                //----------------设置下载监听----------------//
                downloadManager.setDownloadInfoListener(new MyDownloadInfoListener(VideoSts1Activity.this));
                // Loads stored downloads so rows bound after this point show their state. The
                // adapter is not notified here, so rows already on screen change only at their
                // next bind.
                infos.putAll(downloadDataProvider.getAllDownloadMediaInfo());
            }

            @Override
            public void onFailed(String error) {

            }
        });

    }

    /**
     * Configures the player view with caching off and auto play on, and registers one listener
     * object per event. Most of these listeners hold the activity through a WeakReference and
     * forward to a private method of the same name.
     */
    private void initAliyunPlayerView() {
        mAliyunVodPlayerView = findViewById(R.id.video_view);
        mAliyunVodPlayerView.setKeepScreenOn(true);
        // 在同样的cachePath只能有一个地方设置是否缓存
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        // The false flag disables the playing cache. The path, the 60 * 60 second limit and the
        // 300 MB limit are passed alongside it.
        mAliyunVodPlayerView.setPlayingCache(false, cachePath, 60 * 60 /*时长, s */, 300 /*大小，MB*/);
// 播放器皮肤
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        mAliyunVodPlayerView.setAutoPlay(true);

// 播放器事件监听
        mAliyunVodPlayerView.setOnPreparedListener(new MyPrepareListener(this));
        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));
// 播放器视图点击事件监听
        mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener());
// 播放器切换屏幕事件监听
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));
// StsToken过期时间监听
        mAliyunVodPlayerView.setOnUrlTimeExpiredListener(new MyOnUrlTimeExpiredListener(this));
        mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickListener(this));
        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));
        mAliyunVodPlayerView.setOnSeekCompleteListener(new MySeekCompleteListener(this));
        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));
        // The built-in title bar stays hidden here. updatePlayerViewMode turns it on in landscape
        // and off again in portrait.
        mAliyunVodPlayerView.setTitleBarCanShow(false);
        mAliyunVodPlayerView.disableNativeLog();
    }

    private boolean inRequest;

    /**
     * Requests temporary credentials asynchronously, passing the current time in milliseconds to
     * getStsUrl, and stores them in the static fields. It then chooses the list: an empty free
     * extra hands over to initVideo; otherwise free is parsed as the list and the last played
     * item, or the first, starts. Both reply paths clear inRequest.
     */
    private void initSts() {
        String url = MyVideoStsUtil.getStsUrl("" + System.currentTimeMillis());
        OkUtil.getAsyn(url, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CsUtil.e("requestVidSts: " + e.getMessage());
                inRequest = false;
            }

            @Override
            public void onResponse(String response) {
                inRequest = false;
                CsUtil.e("initSts: " + (response == null ? 0 : response.length()));
                // A null response becomes an empty string, which makes the JSONObject constructor
                // throw, as a reply without Credentials makes getJSONObject throw. The catch below
                // then leaves the credentials and the list unchanged.
                if (response == null) {
                    response = "";
                }
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject video = jsonObj.getJSONObject("Credentials");
                    accessKeyId = video.optString("AccessKeyId");
                    accessKeySecret = video.optString("AccessKeySecret");
                    securityToken = video.optString("SecurityToken");

                    // Credentials are stored before the list is loaded, so the source that
                    // setPlaySource later builds through initVideo already carries them.
                    if (TextUtils.isEmpty(free)) {
                        initVideo();
                        return;
                    }
                    try {
                        list = new JSONArray(free);
                        if (list.length() > 0) {
                            // Looks for the vid that close or changePlaySource saved under the
                            // course title, so reopening a course resumes its last item. An empty
                            // saved value matches nothing and falls through to the first item.
                            // Example: if the saved vid equals item 2's vid, item 2 plays and
                            // currentVideoPosition becomes 2.
                            for (int i = 0; i < list.length(); i++) {
                                String vid = list.optJSONObject(i).optString("vid");
                                String lastVid = SharedpUtil.getString(title, "");
                                if (!TextUtils.isEmpty(lastVid) && lastVid.equals(vid)) {
                                    currentVid = list.optJSONObject(i).optString("vid");
                                    currentIsSee = list.optJSONObject(i).optString("is_see");
                                    videoTime = list.optJSONObject(i).optInt("length");
                                    currentTitle = list.optJSONObject(i).optString("name");
                                    currentFile = list.optJSONObject(i).optString("live_file");

                                    currentPager = list.optJSONObject(i).optInt("paper_id");
                                    upId = list.optJSONObject(i).optString("id");
                                    currentVideoPosition = i;

                                    // setPlaySource runs the login and purchase checks before it
                                    // builds any source.
                                    setPlaySource();
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            // No saved vid matched, so the first item plays.
                            currentVid = list.optJSONObject(0).optString("vid");
                            currentIsSee = list.optJSONObject(0).optString("is_see");
                            videoTime = list.optJSONObject(0).optInt("length");
                            currentTitle = list.optJSONObject(0).optString("name");
                            currentFile = list.optJSONObject(0).optString("live_file");
                            currentPager = list.optJSONObject(0).optInt("paper_id");
                            upId = list.optJSONObject(0).optString("id");
                            currentVideoPosition = 0;

                            setPlaySource();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts the course id and reads the list from the reply's data field, which may be an object
     * holding list and buy, or a bare array. A code other than 1 shows msg and keeps the old list;
     * a parse error shows a service-error toast and also keeps it. It then picks the item to play
     * the same way initSts does. It runs when free is empty, both at start and after any activity
     * result.
     */
    private void initVideo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("http://video-host.example/api/home/video/videos", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error the list is cleared and the rows emptied, so nothing plays.
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                list = new JSONArray();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("initVideo  " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String msg = object.optString("msg");
                    String data = object.optString("data");
                    int code = object.optInt("code");
                    if (code == 1) {
                        // JSONTokener decides whether data holds an object or an array. An empty
                        // data string makes nextValue throw, which the catch reports as a service
                        // error. Any other value that is neither leaves list unchanged.
                        Object obj = new JSONTokener(data).nextValue();
                        if (obj instanceof JSONObject) {
                            JSONObject dataObject = (JSONObject) obj;
                            // optJSONArray returns null when the object has no list array. The
                            // null check after the try turns that into an empty list.
                            list = dataObject.optJSONArray("list");
                            buy = dataObject.optString("buy");
                        } else if (obj instanceof JSONArray) {
                            list = (JSONArray) obj;
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                if (list == null) {
                    list = new JSONArray();
                }
                // Same choice as in initSts: the vid saved under title wins, otherwise item 0
                // plays. An empty list leaves the player idle.
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        String vid = list.optJSONObject(i).optString("vid");
                        String lastVid = SharedpUtil.getString(title, "");
                        if (!TextUtils.isEmpty(lastVid) && lastVid.equals(vid)) {
                            currentVid = list.optJSONObject(i).optString("vid");
                            currentIsSee = list.optJSONObject(i).optString("is_see");
                            videoTime = list.optJSONObject(i).optInt("length");
                            currentTitle = list.optJSONObject(i).optString("name");
                            currentFile = list.optJSONObject(i).optString("live_file");
                            currentPager = list.optJSONObject(i).optInt("paper_id");
                            upId = list.optJSONObject(i).optString("id");
                            currentVideoPosition = i;
                            setPlaySource();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    currentVid = list.optJSONObject(0).optString("vid");
                    currentIsSee = list.optJSONObject(0).optString("is_see");
                    videoTime = list.optJSONObject(0).optInt("length");
                    currentTitle = list.optJSONObject(0).optString("name");
                    currentFile = list.optJSONObject(0).optString("live_file");
                    currentPager = list.optJSONObject(0).optInt("paper_id");
                    upId = list.optJSONObject(0).optString("id");
                    currentVideoPosition = 0;
                    setPlaySource();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Wires the back arrow to close, hides the description when des is empty, and makes the header
     * download button toggle isDownload.
     */
    private void initView() {
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        video_name = findViewById(R.id.video_name);
        video_des = findViewById(R.id.video_des);
        if (TextUtils.isEmpty(des)) {
            video_des.setVisibility(View.GONE);
        } else {
            video_des.setText(des);
            video_des.setVisibility(View.VISIBLE);
        }
        video_download = findViewById(R.id.video_download);
        video_download_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set for the state after the toggle. Turning the mode on shows the
                // close icon and the no text; turning it off restores the download text and icon.
                // notifyDataSetChanged then swaps the controls of every row.
                if (isDownload) {
                    video_download.setText(CsUtil.getString(R.string.video_download));
                    video_download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_img));
                    video_download.setTextColor(CsUtil.getColor(R.color.main_gray));
                } else {
                    video_download.setText(CsUtil.getString(R.string.no));
                    video_download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_close_img));
                    video_download.setTextColor(CsUtil.getColor(R.color.main_gray));
                }
                isDownload = !isDownload;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initVideoListView() {
        recyclerView = findViewById(R.id.video_list);
        // A one-column grid lays the rows out as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloading the list here covers the return from LoginActivity, started by setPlaySource with
     * request code 1234, although no code is checked, so any result reloads. With a non-empty free
     * extra nothing is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TextUtils.isEmpty(free)) {
            initVideo();
        }
    }

    /**
     * Binds one row per list item from list, infos, currentVid and isDownload. Each row's click
     * handlers capture that row's position and values, so a rebind is what refreshes them.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(VideoSts1Activity.this).inflate(R.layout.item_video_list1, parent, false);
            return new MyRecycleHolder(viewType, v);
        }

        @Override
        public int getItemCount() {
            return list.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, final int position) {
            final JSONObject jsonObject = (JSONObject) list.opt(position);
            final String vid = jsonObject.optString("vid");
            final String is_see = jsonObject.optString("is_see");
            final String live_file = jsonObject.optString("live_file");
            final int paper_id = jsonObject.optInt("paper_id");
            holder.name.setText(jsonObject.optString("name"));
            // The playing vid is highlighted, other items are black, and items whose is_see is "1"
            // are grey.
            if (!TextUtils.isEmpty(currentVid)) {
                if (currentVid.equals(vid)) {
                    holder.name.setTextColor(getResources().getColor(R.color.pink_FE2C2D));
                } else {
                    holder.name.setTextColor(getResources().getColor(R.color.main_black));
                    if (!TextUtils.isEmpty(is_see) && "1".equals(is_see)) {
                        holder.name.setTextColor(getResources().getColor(R.color.main_grad));
                    }
                }
            }
            // The ring is reset before the status checks because holders are recycled. A row
            // without a download must not keep the ring of another vid.
            holder.circleView.setVisibility(View.GONE);
            holder.circleView.setProgress(0);
            boolean downloadComplete = true;
            // infos is keyed by vid. Complete shows the finished icon; Error and Wait show the
            // ring with the last progress; Stop shows the paused text without a ring; any other
            // status is drawn as downloading.
            if (infos.size() > 0 && infos.containsKey(vid)) {
                AliyunDownloadMediaInfo info = infos.get(vid);
                if (info != null && null != info.getStatus()) {
                    AliyunDownloadMediaInfo.Status status = info.getStatus();
                    Log.i("circleView", "circleView" + info.getProgress());
                    CsUtil.e(status.name());
                    if (status == AliyunDownloadMediaInfo.Status.Complete) {
                        holder.download_img.setClickable(false);
                        holder.des.setText(CsUtil.getString(R.string.download_complete));
                        holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_complete));
                    } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Error) {
                        holder.download_img.setClickable(true);
                        holder.circleView.setVisibility(View.VISIBLE);
                        holder.circleView.setProgress(info.getProgress());
                        holder.des.setText(CsUtil.getString(R.string.download_error));
                        holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
                    } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Wait) {
                        holder.download_img.setClickable(true);
                        holder.circleView.setVisibility(View.VISIBLE);
                        holder.circleView.setProgress(info.getProgress());
                        holder.des.setText(CsUtil.getString(R.string.download_wait));
                        holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));
                    } else if (status == AliyunDownloadMediaInfo.Status.Stop) {
                        holder.download_img.setClickable(true);
                        holder.des.setText(CsUtil.getString(R.string.download_pause));
                        holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));
                    } else {
                        // The downloading row is the one updateInfoOnProgress refreshes.
                        ingPosition = position;
                        holder.download_img.setClickable(true);
                        holder.des.setText(CsUtil.getString(R.string.download_downloading));
                        holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));
                        holder.circleView.setVisibility(View.VISIBLE);
                        holder.circleView.setProgress(info.getProgress());
                    }
                }
                CsUtil.e("updateInfoOnProgress onBindViewHolder:" + info.getProgress());
            } else {
                holder.circleView.setVisibility(View.GONE);
                holder.circleView.setProgress(0);
                holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
                holder.download_img.setClickable(true);
                holder.des.setText("");
            }

            // 讲义是否已下载完成
            if (!TextUtils.isEmpty(live_file)) {
                holder.tm_img.setVisibility(View.VISIBLE);
                // The handout state is stored in SharedpUtil under the live_file string. Empty or
                // tm_download means not started, tm_downloadding means in progress, and
                // tm_download_complete means done. Only the done state sets downloadComplete,
                // which the icon's listener below uses to ignore taps.
                String handoutState = SharedpUtil.getString(live_file, "");
                if (TextUtils.isEmpty(handoutState) || "tm_download".equals(handoutState)) {
                    holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_download));
                    downloadComplete = false;
                } else if ("tm_downloadding".equals(handoutState)) {
                    holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_downloading));
                    downloadComplete = false;
                } else if ("tm_download_complete".equals(handoutState)) {
                    holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_download_complete));
                    downloadComplete = true;
                } else {
                    downloadComplete = false;
                }
            } else {
                holder.tm_img.setVisibility(View.GONE);
                downloadComplete = false;
            }

            // The exam button appears only for a positive paper_id; optInt gives 0 when the field
            // is missing.
            if (paper_id > 0) {
                holder.do_the_title_img.setVisibility(View.VISIBLE);
            } else {
                holder.do_the_title_img.setVisibility(View.GONE);
            }
            // Download mode hides the exam layout and shows the download layout, and the other
            // mode does the reverse.
            if (isDownload) {
                holder.do_the_title_layout.setVisibility(View.GONE);
                holder.download_layout.setVisibility(View.VISIBLE);
            } else {
                holder.do_the_title_layout.setVisibility(View.VISIBLE);
                holder.download_layout.setVisibility(View.GONE);
            }

            // Copied into a final local so the listener keeps the value from this bind.
            final boolean finalIsDownloadComplete = downloadComplete;
            holder.tm_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap downloads the handout named by live_file into the download folder
                    // behind a loading dialog. This is skipped when the handout is recorded as
                    // complete or the two-second row guard applies. An exception thrown while
                    // starting the download shows a toast instead.
                    if (!finalIsDownloadComplete) {
                        long nowTime = System.currentTimeMillis();
                        if (currentVidItemPosition == position && nowTime - oldTime <= 2000) {
                            return;
                        }
                        showLoading();
                        String urlName = CsUtil.getUrlName(live_file);
                        try {
                            OkUtil.downloadAsyn(HttpUrl.photo(live_file)
                                    , FileUtils.getDownloadFubaDir(), urlName, new OkUtil.ResultCallback<String>() {

                                @Override
                                public void onError(Request request, Exception e) {
                                    closeDialog();
                                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                                }

                                @Override
                                public void onResponse(String response) {
                                    closeDialog();
                                    ToastUtil.showToastN("已下载,请到我的下载查看");
                                }
                            });
                        } catch (Exception e) {
                            ToastUtil.showToastN("未获取到讲义");
                        }
                    }
                }
            });
            holder.do_the_title_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long nowTime = System.currentTimeMillis();
                    if (currentVidItemPosition == position && nowTime - oldTime <= 2000) {
                        return;
                    }
                    // The exam screen receives the paper id inside a JSON string extra, with the
                    // id stored as text. Example: paper_id 12 gives {"id":"12"}.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", "" + paper_id);
                    } catch (JSONException e) {
                    }
                    startActivity(new Intent(VideoSts1Activity.this, ExamStartActivity.class).putExtra("object", object.toString()));
                }
            });

            holder.download_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long nowTime = System.currentTimeMillis();
                    if (currentVidItemPosition == position && nowTime - oldTime <= 2000) {
                        return;
                    }
                    // Download taps do nothing outside download mode, and they show an error
                    // before the asset copy has created the manager.
                    if (isDownload) {
                        if (downloadManager == null) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
                            return;
                        }

                        // For an existing entry, Error prepares the vid again, which leads to
                        // onPrepared and a fresh quality chooser. Stop or Wait resumes it, and any
                        // other status stops it. A vid with no entry is prepared for the first
                        // time.
                        if (infos.size() > 0 && infos.containsKey(vid)) {
                            AliyunDownloadMediaInfo info = infos.get(vid);
                            CsUtil.e("addDownloadMediaInfo:containsKey:" + vid + " " + info.getStatus());
                            if (info != null && null != info.getStatus()) {
                                if (info.getStatus() == AliyunDownloadMediaInfo.Status.Error) {
                                    CsUtil.e("重新下载");
                                    downloadManager.prepareDownloadMedia(getVideoSts(vid, ""));
                                } else if (info.getStatus() == AliyunDownloadMediaInfo.Status.Stop || info.getStatus() == AliyunDownloadMediaInfo.Status.Wait) {
                                    CsUtil.e("继续下载");
                                    // isIng keeps a resume tap from starting a second download
                                    // while one is active. This matches setMaxNums(1). isIng is
                                    // set true in onStart and false in onStop, onCompletion and
                                    // onError.
                                    if (!isIng) {
                                        ingPosition = position;
                                        downloadManager.startDownloadMedia(info);
                                    }
                                } else {
                                    CsUtil.e("停止下载:" + info.getStatus());
                                    downloadManager.stopDownloadMedia(info);
                                }
                            }
                        } else {
                            downloadManager.prepareDownloadMedia(getVideoSts(vid, ""));
                        }
                    }
                }
            });
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playing position is saved under the old vid before the guard, so even an
                    // ignored tap records it. onPrepared seeks back to it the next time that vid
                    // plays; a position of 0 is not saved.
                    int currentPosition = mAliyunVodPlayerView.getCurrentPosition();
                    if (currentPosition > 0) {
                        SharedpUtil.putInt(currentVid, currentPosition);
                    }

                    long nowTime = System.currentTimeMillis();
                    if (currentVidItemPosition == position && nowTime - oldTime <= 2000) {
                        return;
                    }
                    // Guard state is set only here, so the other buttons of the row share this
                    // row's two-second window.
                    oldTime = nowTime;
                    currentVidItemPosition = position;
                    currentTitle = jsonObject.optString("name");
                    currentFile = jsonObject.optString("live_file");
                    currentPager = jsonObject.optInt("paper_id");
                    // A vid whose download is Complete plays from its save path instead of
                    // streaming. isLocal marks that for onNext and showMore.
                    if (infos.containsKey(vid)) {
                        AliyunDownloadMediaInfo info = infos.get(vid);
                        if (info != null && null != info.getStatus()) {
                            if (info.getStatus() == AliyunDownloadMediaInfo.Status.Complete) {
                                isLocal = true;
                                url = info.getSavePath();
                                mAliyunVodPlayerView.updateScreenShow();
                                changePlayLocalSource(info.getSavePath(), info.getTitle());
                                return;
                            }
                        }
                    }
                    isLocal = false;
                    // Streaming path: changePlaySource updates the current fields, the highlight
                    // and the player source.
                    changePlaySource(position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Caches the child views of one item_video_list1 row. They are looked up once per holder and
     * reused on every bind.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView des;
        LinearLayout itemClick;
        ImageView tm_img;
        MyCircleView circleView;
        PercentRelativeLayout do_the_title_layout;
        PercentRelativeLayout download_layout;
        ImageView do_the_title_img;
        ImageView download_img;

        public MyRecycleHolder(int modelType, View view) {
            super(view);
            getholder(modelType, view);
        }

        public void getholder(int modelType, View view) {
            itemClick = view.findViewById(R.id.itemClick);
            circleView = view.findViewById(R.id.circle);
            circleView.setProgress(0);
            name = view.findViewById(R.id.video_text);
            des = view.findViewById(R.id.video_des);
            tm_img = view.findViewById(R.id.tm_img);
            do_the_title_img = view.findViewById(R.id.do_the_title_img);
            download_img = view.findViewById(R.id.download_img);
            do_the_title_layout = view.findViewById(R.id.do_the_title_layout);
            download_layout = view.findViewById(R.id.download_layout);
        }
    }

    /**
     * isPause is set true when playback runs: at the first frame, after a seek, after a tap that
     * reports Paused, and when the idle dialog is continued. It is set false by a tap reporting
     * Started, by completion and when the idle dialog fires. isStart gates the seconds that
     * timeThread adds to timeLong. All three are volatile because background threads read what the
     * UI thread writes.
     */
    volatile boolean isPause = false;
    volatile boolean isStart = false;
    volatile int timeLong = 0;
    //通知暂停
    Thread pauseThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Checks isPause about every 100 ms. Once it is true, the thread sleeps ten minutes,
            // and if isPause is still true afterwards it pauses the player on the UI thread and
            // shows a dialog whose button resumes playback and sets both flags again. Changes to
            // isPause during the sleep are not seen; only its value at the end counts. An
            // interrupt ends the loop, through the catch during the sleep and through the loop
            // test otherwise.
            while (!Thread.currentThread().isInterrupted()) {
                if (!isPause) {
                    LockSupport.parkNanos(100 * 1000 * 1000); // idle without holding a core
                }
                if (isPause) {
                    try {
                        Thread.sleep(10 * 60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (isPause) {// 在暂停状态，10分钟
                        VideoSts1Activity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Cleared before the dialog appears so the thread does not
                                // schedule another pause while it is open. The dialog's button
                                // sets it again, which starts a new ten-minute wait.
                                isPause = false;

                                if (mAliyunVodPlayerView != null) {
                                    mAliyunVodPlayerView.pause();
                                    showPause(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeDialog();
                                            mAliyunVodPlayerView.start();
                                            isPause = true;
                                            isStart = true;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    });
    //加1秒
    Thread timeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // While isStart is true, adds one to timeLong after each full second of sleep;
            // otherwise it polls about every 100 ms. Example: 75 seconds of counted playback give
            // timeLong 75, which passes the greater-than-60 threshold in close and onCompletion.
            // An interrupt during the sleep returns before the increment.
            while (!Thread.currentThread().isInterrupted()) {
                if (!isStart) {
                    LockSupport.parkNanos(100 * 1000 * 1000); // idle without holding a core
                }
                if (isStart) {
                    try {
                        Thread.sleep(1000);
                        timeLong += 1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    });

    /**
     * Resumes from the position saved under currentVid, stepping back 10 * 1000 when the saved
     * value is above 15 * 1000. Example: a saved 40000 seeks to 30000, a saved 12000 seeks to
     * 12000, and 0 (never saved, or reset by onCompletion) does not seek.
     */
    private void onPrepared() {
        int position = SharedpUtil.getInt(currentVid, 0);
        if (position != 0) {
            if (position > 15 * 1000) {
                position -= 10 * 1000;
            }
            mAliyunVodPlayerView.seekTo(position);
        }
        video_test.setText(getString(R.string.log_prepare_success));
        CsUtil.e(getString(R.string.log_prepare_success));
    }

    /**
     * Resets the saved position so a finished video restarts from the beginning, and stops both
     * counters. When more than 60 seconds were counted, it reports them for upId and calls onNext
     * once the report returns, whether it succeeded or failed. With 60 or fewer seconds nothing is
     * reported and onNext is not called here.
     */
    private void onCompletion() {
        SharedpUtil.putInt(currentVid, 0);
        video_test.setText(getString(R.string.log_play_completion));
        CsUtil.e(getString(R.string.log_play_completion));
        isPause = false;
        isStart = false;
        if (timeLong > 60) {
            MainFragment.setTimeLong(upId, "0", "" + timeLong, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    timeLong = 0;
                    onNext();
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("SetTimeLong: " + response);
                    timeLong = 0;
                    onNext();
                }
            });
        }
    }

    /**
     * A Started state stops both counters and a Paused state starts both again.
     */
    private void onPlayStateSwitch(IAliyunVodPlayer.PlayerState playerState) {
        if (playerState == IAliyunVodPlayer.PlayerState.Started) {
            CsUtil.e("暂停");
            video_test.setText("暂停");
            isPause = false;
            isStart = false;
        } else if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
            video_test.setText("播放");
            CsUtil.e("播放");
            isStart = true;
            isPause = true;
        }
    }

    /**
     * Counting restarts for each video: timeLong goes back to 0 at the first frame, so seconds not
     * yet reported are dropped.
     */
    private void onFirstFrameStart() {
        video_test.setText(getString(R.string.log_first_frame_played));
        CsUtil.e(getString(R.string.log_first_frame_played));
        isPause = true;
        isStart = true;
        timeLong = 0;
    }

    /**
     * Back goes through close so the position is saved and the watch time reported before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Saves the current vid under the course title and its position under the vid, so the list
     * loaders and onPrepared can resume later; a position of 0 saves neither. A logged-in user
     * with more than 60 counted seconds has the time reported for upId first, and the activity
     * finishes only from the reply, on success or error. Otherwise it finishes at once; for
     * example, timeLong 45 finishes immediately without a report.
     */
    private void close() {

        boolean ls = SharedpUtil.getBoolean(KeyBean.ls, false);
        int currentPosition = mAliyunVodPlayerView.getCurrentPosition();
        if (currentPosition > 0) {
            SharedpUtil.putString(title, currentVid);
            SharedpUtil.putInt(currentVid, currentPosition);
        }
        CsUtil.e("timeLong:" + timeLong);
        if (ls && timeLong > 60) {
            MainFragment.setTimeLong(upId, "0", "" + timeLong, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    CsUtil.e("SetTimeLong: " + e.getMessage());
                    // timeThread is set to null after the interrupt, so the null check in
                    // onDestroy skips it.
                    if (timeThread != null && timeThread.isAlive()) {
                        timeThread.interrupt();
                        timeThread = null;
                    }
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("SetTimeLong: " + response);
                    if (timeThread != null && timeThread.isAlive()) {
                        timeThread.interrupt();
                        timeThread = null;
                    }
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * While the network is down nothing advances. The 4014 tip is shown only when no local file is
     * playing. Otherwise the index moves on and wraps: with three items, index 2 becomes 0.
     */
    private void onNext() {

        if (currentError == ErrorInfo.UnConnectInternet) {
            if (!isLocal) {
                mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
            }
            return;
        }

        //move to next one
        currentVideoPosition++;
        if (currentVideoPosition >= list.length()) {
            currentVideoPosition = 0;
        }
        // An empty list leaves the index at 0 and plays nothing.
        if (list.length() > 0) {
            changePlaySource(currentVideoPosition);
        }
    }

    /**
     * The quality chooser currently shown, kept so onCancel, onDownload and hideDownloadDialog can
     * dismiss it.
     */
    private Dialog downloadDialog = null;
    /** The mode of the next quality chooser: Full only when the more-settings dialog asks for it. */
    private AliyunScreenMode downloadScreenMode = AliyunScreenMode.Small;
    /**
     * Persistent store of download records, obtained once the asset copy succeeds.
     * addDownloadMediaInfo, updateInfo and the listener's onCompletion write to it.
     */
    private DownloadDataProvider downloadDataProvider;
    /**
     * Chooser buttons: cancel closes the dialog, and download closes it and hands the chosen
     * quality to addNewInfo.
     */
    private AddDownloadView.OnViewClickListener viewClickListener = new AddDownloadView.OnViewClickListener() {

        @Override
        public void onCancel() {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
        }

        @Override
        public void onDownload(AliyunDownloadMediaInfo mediaInfo) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            addNewInfo(mediaInfo);
        }
    };
    /**
     * Qualities from the last prepare, sorted by size. The chooser shows them, and the network
     * callbacks stop or count them.
     */
    List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfoList;

    /**
     * 展示添加下载的视图
     *
     * @param mode
     */
    private void showAddDownloadView(AliyunScreenMode mode) {

        // A new chooser is built for every prepare, in the mode passed in, and fed the prepared
        // qualities.
        downloadDialog = new DownloadChoiceDialog(this, mode);
        AddDownloadView addDownloadView = new AddDownloadView(this, mode);
        addDownloadView.onPrepared(aliyunDownloadMediaInfoList);
        addDownloadView.setOnViewClickListener(viewClickListener);

        LayoutInflater inflater = LayoutInflater.from(this
                .getApplicationContext());
        // The download list layout is inflated on every call, and its DownloadView is kept in
        // dialogDownloadView. The download callbacks push progress into that field whether or not
        // the list is showing.
        final View layout = inflater.inflate(R.layout.alivc_dialog_download_video,
                null, false);
        dialogDownloadView = layout.findViewById(R.id.download_view);

        downloadDialog.setContentView(addDownloadView);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Nothing is shown once the activity is finishing. In Full mode the chooser also gets a
        // button that swaps the dialog's content to the download list, set up on demand by
        // downloadViewSetting.
        if (!isFinishing()) {
            downloadDialog.show();
            downloadDialog.setCanceledOnTouchOutside(true);
            if (mode == AliyunScreenMode.Full) {
                addDownloadView.setOnShowVideoListLisener(new AddDownloadView.OnShowNativeVideoBtnClickListener() {
                    @Override
                    public void onShowVideo() {
                        downloadViewSetting(dialogDownloadView);
                        downloadDialog.setContentView(layout);
                    }
                });
            }
        }
    }

    /**
     * Fills the download list from the provider and routes its stop and start buttons to the
     * download manager. Deletion asks for confirmation, then removes the selection from this view,
     * from dialogDownloadView and from the provider; an empty selection shows a toast instead. A
     * tap on a downloading item restarts it only when it is in Error or Wait.
     */
    private void downloadViewSetting(final DownloadView downloadView) {

        downloadView.addAllDownloadMediaInfo(downloadDataProvider.getAllDownloadMediaInfo());
        downloadView.setOnDownloadViewListener(new DownloadView.OnDownloadViewListener() {

            @Override
            public void onStop(AliyunDownloadMediaInfo mediaInfo) {
                downloadManager.stopDownloadMedia(mediaInfo);
            }

            @Override
            public void onStart(AliyunDownloadMediaInfo mediaInfo) {
                downloadManager.startDownloadMedia(mediaInfo);
            }

            @Override
            public void onDeleteDownloadInfo(final ArrayList<AlivcDownloadMediaInfo> downloadMediaInfos) {

                final AlivcDialog alivcDialog = new AlivcDialog(VideoSts1Activity.this);
                alivcDialog.setDialogIcon(R.drawable.icon_delete_tips);
                alivcDialog.setMessage(getResources().getString(R.string.alivc_delete_confirm));
                alivcDialog.setOnConfirmclickListener(getResources().getString(R.string.alivc_dialog_sure), new AlivcDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        alivcDialog.dismiss();
                        if (downloadMediaInfos != null && downloadMediaInfos.size() > 0) {
                            //删除option action
                            downloadView.deleteDownloadInfo();
                            if (dialogDownloadView != null) {
                                dialogDownloadView.deleteDownloadInfo();
                            }

                            downloadDataProvider.deleteAllDownloadInfo(downloadMediaInfos);
                        } else {
                            FixedToastUtils.show(VideoSts1Activity.this, "没有删除的视频选项...");
                        }

                    }
                });

                alivcDialog.setOnCancelOnclickListener(getResources().getString(R.
                        string.alivc_dialog_cancle), new AlivcDialog.onCancelOnclickListener() {
                    @Override
                    public void onCancel() {
                        alivcDialog.dismiss();
                    }
                });
                alivcDialog.show();

            }
        });
        downloadView.setOnDownloadedItemClickListener(new DownloadView.OnDownloadItemClickListener() {
            @Override
            public void onDownloadedItemClick(int position) {
                CsUtil.e("downloadView:onDownloadedItemClick");
            }

            @Override
            public void onDownloadingItemClick(ArrayList<AlivcDownloadMediaInfo> downloadMediaInfos, int position) {
                AlivcDownloadMediaInfo alivcInfo = downloadMediaInfos.get(position);
                AliyunDownloadMediaInfo mediaInfo = alivcInfo.getAliyunDownloadMediaInfo();
                AliyunDownloadMediaInfo.Status status = mediaInfo.getStatus();
                if (status == AliyunDownloadMediaInfo.Status.Error
                        || status == AliyunDownloadMediaInfo.Status.Wait) {
                    downloadManager.startDownloadMedia(mediaInfo);
                }
            }
        });
    }


    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Queues and starts the chosen quality, then records it through addDownloadMediaInfo. With a
     * null manager or info nothing is queued, and addDownloadMediaInfo ignores a null info.
     */
    private void addNewInfo(AliyunDownloadMediaInfo mediaInfo) {
        CsUtil.e("addNewInfo");
        if (downloadManager != null && mediaInfo != null) {
            downloadManager.addDownloadMedia(mediaInfo);
            downloadManager.startDownloadMedia(mediaInfo);
        }


        addDownloadMediaInfo(mediaInfo);
    }

    /**
     * 添加已有的下载资源
     *
     * @param downloadMediaInfo
     */
    public void addDownloadMediaInfo(AliyunDownloadMediaInfo downloadMediaInfo) {
        // Only new vids are recorded. An info whose vid is already in infos returns before
        // touching the provider, and a Complete one is not stored here because the listener's
        // onCompletion stores it. infos itself is filled by the callbacks, not here.
        if (downloadMediaInfo != null && !TextUtils.isEmpty(downloadMediaInfo.getVid())) {

            if (infos.containsKey(downloadMediaInfo.getVid())) {
                CsUtil.e("addDownloadMediaInfo:containsKey:" + downloadMediaInfo.getVid());
                return;
            }

            if (AliyunDownloadMediaInfo.Status.Complete == downloadMediaInfo.getStatus()) {
                CsUtil.e("addDownloadMediaInfo:Complete");

            } else {
                CsUtil.e("addDownloadMediaInfo:downloadMedia");
                downloadDataProvider.addDownloadMediaInfo(downloadMediaInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isIng = false;
    private int ingPosition = 0;

    /**
     * Progress ticks refresh only the row at ingPosition, not the whole list. ingPosition is set
     * when a row is bound downloading or a paused or waiting download is resumed from a row.
     * Status changes go through updateInfo instead.
     */
    public void updateInfoOnProgress(final AliyunDownloadMediaInfo info) {
        CsUtil.e("updateInfo:" + info.getStatus());
        if (info == null || info.getVid() == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infos.put(info.getVid(), info);
                adapter.notifyItemChanged(ingPosition);
            }
        });
    }

    /**
     * Stores a status change in infos and the provider, and refreshes the list. The work is posted
     * to the UI thread because the adapter and infos are read there.
     */
    public void updateInfo(final AliyunDownloadMediaInfo info) {
        CsUtil.e("updateInfo:" + info.getStatus());
        if (info == null || info.getVid() == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infos.put(info.getVid(), info);
                downloadDataProvider.updateDownloadMediaInfo(info);
                if (adapter != null) {
                    // The full rebind is skipped while the user scrolls, but the state is still
                    // stored in infos and the provider, so the next bind shows it.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Keeps the prepared qualities and opens the chooser in the requested mode. The mode falls
     * back to Small afterwards, so only the prepare started from the settings dialog opens in
     * Full. An empty list still opens the chooser.
     */
    private void onDownloadPrepared(List<AliyunDownloadMediaInfo> mediaInfos) {
        if (mediaInfos.size() > 0) {
            CsUtil.e(mediaInfos.get(0).getSavePath());
        }
        aliyunDownloadMediaInfoList = new ArrayList<>();
        aliyunDownloadMediaInfoList.addAll(mediaInfos);
        showAddDownloadView(downloadScreenMode);
        downloadScreenMode = AliyunScreenMode.Small;
    }

    private void onChangeQualitySuccess(String finalQuality) {
        CsUtil.e(getString(R.string.log_change_quality_success));
    }

    void onChangeQualityFail(int code, String msg) {
        CsUtil.e(getString(R.string.log_change_quality_fail));
    }

    /**
     * Fetches new credentials with a blocking GET on the calling thread and wraps them for vid. An
     * empty reply gives null. A reply without Credentials makes optJSONObject return null and the
     * next optString throw, which the catch also turns into null, and the caller then keeps the
     * old source.
     */
    private static AliyunVidSts getStsFromDoGet(String vid) {
        try {
            String url = MyVideoStsUtil.getStsUrl("" + System.currentTimeMillis());
            String s = HttpClientUtil.doGet(url);
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            CsUtil.e("doGet = " + s.length());
            JSONObject jsonObj = new JSONObject(s);
            JSONObject video = jsonObj.optJSONObject("Credentials");

            String keyId = video.optString("AccessKeyId");
            String keySecret = video.optString("AccessKeySecret");
            String token = video.optString("SecurityToken");

            AliyunVidSts mAliyunVidSts = new AliyunVidSts();
            mAliyunVidSts.setVid(vid);
            mAliyunVidSts.setAcId(keyId);
            mAliyunVidSts.setAkSceret(keySecret);
            mAliyunVidSts.setSecurityToken(token);
            mAliyunVidSts.setForceQuality(false);
            return mAliyunVidSts;
        } catch (Exception e) {
            CsUtil.e("e = " + e.getMessage());
        }
        return null;
    }

    /**
     * Makes item index current: copies its fields, refreshes the highlight, remembers its vid
     * under the course title, and gives the player an STS source built from the static
     * credentials. An index with no object, such as one past the end, changes only
     * currentVideoPosition.
     */
    private void changePlaySource(int index) {
        currentVideoPosition = index;
        JSONObject videoItem = list.optJSONObject(index);
        if (videoItem != null) {
            upId = videoItem.optString("id");
            currentVid = videoItem.optString("vid");
            currentIsSee = videoItem.optString("is_see");
            videoTime = videoItem.optInt("length");
            currentTitle = videoItem.optString("name");
            currentFile = videoItem.optString("live_file");
            currentPager = videoItem.optInt("paper_id");
            setVisibleText();
            adapter.notifyDataSetChanged();
            SharedpUtil.putString(title, currentVid);
            AliyunVidSts vidSts = getVideoSts(currentVid, currentTitle);
            if (mAliyunVodPlayerView != null && vidSts != null) {
                mAliyunVodPlayerView.setVidSts(vidSts);
            }
        }
    }

    /**
     * Shows the course title from the intent, not the name of the item.
     */
    private void setVisibleText() {
        video_name.setText(title);
    }

    /**
     * Plays a downloaded file from source, labelled with the title of the download.
     */
    private void changePlayLocalSource(String source, String title) {
        setVisibleText();
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(source);
        alsb.setTitle(title);
        AliyunLocalSource mAliyunLocalSource = alsb.build();
        mAliyunVodPlayerView.setLocalSource(mAliyunLocalSource);
    }

    /**
     * Runs before the first play. A logged-in user with buy equal to "1" gets a local or STS
     * source. A logged-in user who has not bought gets a dialog whose confirm button finishes with
     * result code 1222. A guest gets a login prompt that opens LoginActivity with request 1234.
     * The negative button of both dialogs finishes the activity.
     */
    private void setPlaySource() {
        setVisibleText();
        if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
            if ("1".equals(buy)) {
                if (isLocal) {

                    AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                    alsb.setSource(url);
                    // 如果是rtmp直播源，需要调用这个方法,并设置为空
                    if ("rtmp".equals(Uri.parse(url).getScheme())) {
                        alsb.setTitle("");
                    }
                    AliyunLocalSource mAliyunLocalSource = alsb.build();
                    if (mAliyunVodPlayerView != null) {
                        mAliyunVodPlayerView.setLocalSource(mAliyunLocalSource);
                    }
                } else {
                    // 设置播放源
                    if (!inRequest) {
                        AliyunVidSts vidSts = getVideoSts(currentVid, currentTitle);
                        if (vidSts != null) {
                            if (mAliyunVodPlayerView != null) {
                                mAliyunVodPlayerView.setVidSts(vidSts);
                            }
                        }
                    }
                }
            } else {
                showYesNo("请先购买", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        setResult(1222);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        finish();
                    }
                });
            }
        } else {
            showYesNo("请先登录", CsUtil.getString(R.string.dialog_login), CsUtil.getString(R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    startActivityForResult(new Intent(VideoSts1Activity.this, LoginActivity.class), 1234);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    finish();
                }
            });
        }
    }

    /**
     * The layout is recomputed before the player resumes, so its size matches the current
     * orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    /**
     * 根据横竖屏调整播放器尺寸和全屏状态
     */
    private void updatePlayerViewMode() {
        // Portrait shows the title bar, leaves full screen and sizes the player to 16:9 of the
        // screen width. For example, 1080 px gives a height of 607 after the cast truncates 607.5.
        // Landscape hides the bar, lets the player fill the screen and, unless isStrangePhone is
        // true, goes full screen and immersive. It runs from onResume, configuration changes and
        // focus changes.
        if (mAliyunVodPlayerView != null) {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                titlebar_ll.setVisibility(View.VISIBLE);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliyunVodPlayerView
                        .getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16
                );
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAliyunVodPlayerView.setTitleBarCanShow(false);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                titlebar_ll.setVisibility(View.GONE);
                if (!isStrangePhone()) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliyunVodPlayerView
                        .getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                mAliyunVodPlayerView.setTitleBarCanShow(true);
            }
        }
    }

    /**
     * Releases the player view and the asset copier and interrupts both threads, which ends their
     * loops. Any exception is swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.onDestroy();
                mAliyunVodPlayerView = null;
            }
            if (commenUtils != null) {
                commenUtils.onDestroy();
                commenUtils = null;
            }
            pauseThread.interrupt();
            if (timeThread != null) {
                timeThread.interrupt();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * When the player view returns false for a key, the activity returns false without default
     * handling; otherwise the key goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAliyunVodPlayerView != null
                && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the orientation layout again on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updatePlayerViewMode();
    }

    /**
     * 在切到竖屏时，隐藏更多设置
     *
     * @param land
     * @param currentScreenMode
     */
    private void hideShowMoreDialog(boolean land, AliyunScreenMode currentScreenMode) {
        // Only a switch to Small dismisses the settings dialog and records the mode.
        if (showMoreDialog != null
                && currentScreenMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
            this.currentScreenMode = currentScreenMode;
        }
    }

    /**
     * 在切换屏幕模式时，隐藏下载列表
     *
     * @param land
     * @param currentScreenMode
     */
    private void hideDownloadDialog(boolean land, AliyunScreenMode currentScreenMode) {
        // A mode different from the recorded one closes the chooser or list dialog and is then
        // recorded; the same mode leaves the dialog open.
        if (downloadDialog != null
                && this.currentScreenMode != currentScreenMode) {
            downloadDialog.dismiss();
            this.currentScreenMode = currentScreenMode;
        }
    }

    /**
     * 网络断开的时候
     */
    private void onNetUnConnected() {
        // Stops the downloads of the last prepared quality list. That list comes only from the
        // manager's prepare callback, so the manager exists whenever the list is non-empty.
        currentError = ErrorInfo.UnConnectInternet;
        if (aliyunDownloadMediaInfoList != null && aliyunDownloadMediaInfoList.size() > 0) {
            downloadManager.stopDownloadMedias(aliyunDownloadMediaInfoList);
        }
    }


    /**
     * 网络重连的时候
     *
     * @param isReconnect 自动重连
     */
    private void onReNetConnected(boolean isReconnect) {
        // Only an automatic reconnect checks for stopped downloads, and then it only reminds the
        // user; nothing restarts them.
        currentError = ErrorInfo.Normal;

        if (isReconnect) {
            if (aliyunDownloadMediaInfoList != null && aliyunDownloadMediaInfoList.size() > 0) {
                int count = 0;
                for (AliyunDownloadMediaInfo mediaInfo : aliyunDownloadMediaInfoList) {
                    if (mediaInfo.getStatus() == AliyunDownloadMediaInfo.Status.Stop) {
                        count++;
                    }
                }
                if (count > 0) {
                    FixedToastUtils.show(this, "网络恢复, 请手动开启下载任务...");
                }
            }
        }
    }

    /**
     * 播放地址过期时, 需要重新请求Sts
     *
     * @param vid
     * @param quality
     */
    private void onUrlTimeExpired(String vid, String quality) {
        // Fresh credentials replace the statics read by getVideoSts and the download refresh
        // callback, and the player is given them to play on.
        AliyunVidSts vidSts = getStsFromDoGet(vid);
        if (vidSts != null) {
            currentVid = vidSts.getVid();
            accessKeyId = vidSts.getAcId();
            accessKeySecret = vidSts.getAkSceret();
            securityToken = vidSts.getSecurityToken();
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.setVidSts(vidSts);
            }
        }

    }


    /**
     * 用于展示当前的播放器设置
     *
     * @param activity
     */
    private void showMore(final VideoSts1Activity activity) {
        // Opens the settings dialog preloaded with the player's speed, volume and brightness, and
        // wires its controls straight to the player. The download button asks for a Full-mode
        // chooser for the current item; it is refused for local playback or before the manager
        // exists. Screen cast and barrage only show a toast.
        showMoreDialog = new AlivcShowMoreDialog(activity);
        AliyunShowMoreValue value = new AliyunShowMoreValue();
        value.setSpeed(mAliyunVodPlayerView.getCurrentSpeed());
        value.setVolume(mAliyunVodPlayerView.getCurrentVolume());
        value.setScreenBrightness(mAliyunVodPlayerView.getCurrentScreenBrigtness());

        ShowMoreView showMoreView = new ShowMoreView(activity, value);
        showMoreDialog.setContentView(showMoreView);
        showMoreDialog.show();

        /**
         * 下载按钮的点击事件
         */
        showMoreView.setOnDownloadButtonClickListener(new ShowMoreView.OnDownloadButtonClickListener() {
            @Override
            public void onDownloadClick() {
                showMoreDialog.dismiss();
                if (isLocal) {
                    FixedToastUtils.show(activity, "Url类型不支持下载");
                    return;
                }
                if (downloadManager == null) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
                    return;
                }
                // The chooser opens once the current video's qualities are prepared.
                downloadScreenMode = AliyunScreenMode.Full;
                callDownloadPrepare(currentVid, currentTitle);

            }
        });

        showMoreView.setOnScreenCastButtonClickListener(new ShowMoreView.OnScreenCastButtonClickListener() {
            @Override
            public void onScreenCastClick() {
                FixedToastUtils.show(VideoSts1Activity.this, "功能开发中, 敬请期待...");
            }
        });


        /**
         * 弹幕的点击事件
         */
        showMoreView.setOnBarrageButtonClickListener(new ShowMoreView.OnBarrageButtonClickListener() {
            @Override
            public void onBarrageClick() {
                FixedToastUtils.show(VideoSts1Activity.this, "功能开发中, 敬请期待...");
            }
        });
        /**
         * 倍速的选中事件
         */
        showMoreView.setOnSpeedCheckedChangedListener(new ShowMoreView.OnSpeedCheckedChangedListener() {
            @Override
            public void onSpeedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one speed; any other id leaves the speed unchanged.
                if (checkedId == R.id.rb_speed_normal) {
                    mAliyunVodPlayerView.changeSpeed(SpeedValue.One);
                } else if (checkedId == R.id.rb_speed_onequartern) {
                    mAliyunVodPlayerView.changeSpeed(SpeedValue.OneQuartern);
                } else if (checkedId == R.id.rb_speed_onehalf) {
                    mAliyunVodPlayerView.changeSpeed(SpeedValue.OneHalf);
                } else if (checkedId == R.id.rb_speed_twice) {
                    mAliyunVodPlayerView.changeSpeed(SpeedValue.Twice);
                }
            }
        });
        /**
         * 亮度的 进度SeekBar 改变监听
         */
        showMoreView.setOnLightSeekChangeListener(new ShowMoreView.OnLightSeekChangeListener() {
            @Override
            public void onStart(SeekBar seekBar) {

            }

            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness, like the volume below, follows the seek bar progress directly,
                // whether or not the user moved it.
                mAliyunVodPlayerView.setCurrentScreenBrigtness(progress);
            }

            @Override
            public void onStop(SeekBar seekBar) {

            }
        });

        /**
         * 声音的 进度SeekBar 改变监听
         */
        showMoreView.setOnVoiceSeekChangeListener(new ShowMoreView.OnVoiceSeekChangeListener() {
            @Override
            public void onStart(SeekBar seekBar) {

            }

            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                mAliyunVodPlayerView.setCurrentVolume(progress);
            }

            @Override
            public void onStop(SeekBar seekBar) {

            }
        });
    }

    /**
     * url 播放的需要判断Scheme
     */
    private String getUrlScheme(String url) {
        return Uri.parse(url).getScheme();
    }


    /**
     * Sets the pause check again after a seek; the watch-time counter is not touched.
     */
    private void onSeekComplete() {
        CsUtil.e(getString(R.string.log_seek_completed));
        isPause = true;
    }

    private void onSeekStart() {
        CsUtil.e(getString(R.string.log_seek_start));
    }

    private void onStopped() {

    }

    /**
     * 拖动监听
     */
    private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {
        /**
         * The seek events only log. They are forwarded while the activity is still reachable
         * through the weak reference.
         */
        WeakReference<VideoSts1Activity> weakReference;

        MySeekStartListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onSeekStart() {
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onSeekStart();
            }
        }
    }

    /**
     * 拖动监听
     */
    private static class MySeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener {
        WeakReference<VideoSts1Activity> weakReference;

        MySeekCompleteListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onSeekComplete() {
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }
    }

    /**
     * 暂停监听
     */
    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
        WeakReference<VideoSts1Activity> weakReference;

        MyPlayStateBtnClickListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onPlayBtnClick(IAliyunVodPlayer.PlayerState playerState) {
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onPlayStateSwitch(playerState);
            }
        }
    }


    /**
     * Forwards the more button to showMore, which uses the activity itself as the context of the
     * dialog.
     */
    private static class MyShowMoreClickListener implements ControlView.OnShowMoreClickListener {

        WeakReference<VideoSts1Activity> weakReference;

        MyShowMoreClickListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void showMore() {
            final VideoSts1Activity activity = weakReference.get();
            activity.showMore(activity);
        }
    }


    /**
     * Forwards an expired play URL to onUrlTimeExpired, which fetches fresh credentials and
     * restarts the source with them.
     */
    private static class MyOnUrlTimeExpiredListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener {
        WeakReference<VideoSts1Activity> weakReference;

        public MyOnUrlTimeExpiredListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onUrlTimeExpired(String vid, String quality) {
            VideoSts1Activity activity = weakReference.get();
            activity.onUrlTimeExpired(vid, quality);
        }
    }

    /**
     * 网络连接监听
     */
    private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {

        /**
         * Unlike most listeners here this is an inner class, yet it still reaches the activity
         * through its weak reference.
         */
        WeakReference<VideoSts1Activity> weakReference;

        public MyNetConnectedListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onReNetConnected(isReconnect);
            }
        }

        @Override
        public void onNetUnConnected() {
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onNetUnConnected();
            }
        }
    }

    /**
     * 切换全屏的监听
     */
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        /**
         * On every orientation change, the download dialog closes if the mode changed, and the
         * settings dialog closes when the new mode is Small.
         */
        private final WeakReference<VideoSts1Activity> weakReference;

        public MyOrientationChangeListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void orientationChange(boolean from, AliyunScreenMode currentMode) {
            VideoSts1Activity activity = weakReference.get();
            activity.hideDownloadDialog(from, currentMode);
            activity.hideShowMoreDialog(from, currentMode);
        }
    }

    /**
     * Sts刷新回调
     */
    private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {
        /**
         * Called by the download manager for credentials. It answers from the static fields
         * without a network request, so a download gets new values only after initSts or
         * onUrlTimeExpired has replaced them. The requested quality and title are carried over.
         */
        @Override
        public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean expired) {

            CsUtil.e("refreshSts , vid = " + vid);
            AliyunVidSts vidSts = new AliyunVidSts();
            vidSts.setVid(vid);
            vidSts.setAcId(accessKeyId);
            vidSts.setAkSceret(accessKeySecret);
            vidSts.setSecurityToken(securityToken);
            vidSts.setQuality(quality);
            vidSts.setTitle(title);
            return vidSts;
        }
    }

    /**
     * 播放器停止回调
     */
    private static class MyStoppedListener implements IAliyunVodPlayer.OnStoppedListener {
        private WeakReference<VideoSts1Activity> activityWeakReference;

        public MyStoppedListener(VideoSts1Activity activity) {
            activityWeakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onStopped() {
            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    /**
     * 清晰度切换回调
     */
    private static class MyChangeQualityListener implements IAliyunVodPlayer.OnChangeQualityListener {
        private WeakReference<VideoSts1Activity> activityWeakReference;

        public MyChangeQualityListener(VideoSts1Activity activity) {
            activityWeakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualityFail(code, msg);
            }
        }
    }

    /**
     * Description: 下载监听的实现
     */
    private static class MyDownloadInfoListener implements AliyunDownloadInfoListener {
        /**
         * Turns download manager events into activity state: isIng on start and end, infos and the
         * provider through updateInfo, progress through updateInfoOnProgress, and the download
         * list view through its own update calls. Events that arrive after the activity is gone
         * are only logged.
         */
        private WeakReference<VideoSts1Activity> weakReference;

        public MyDownloadInfoListener(VideoSts1Activity activity) {
            weakReference = new WeakReference<VideoSts1Activity>(activity);

        }

        /**
         * 准备成功, 可以开始下载(界面提供清晰度选择)
         *
         * @param infos
         */
        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            // Sorts the qualities by size, smallest first, so the chooser lists them in that
            // order; equal sizes compare as 0. Example: sizes 80, 20 and 50 become 20, 50 and 80.
            Collections.sort(infos, new Comparator<AliyunDownloadMediaInfo>() {
                @Override
                public int compare(AliyunDownloadMediaInfo lhs, AliyunDownloadMediaInfo rhs) {
                    if (lhs.getSize() > rhs.getSize()) {
                        return 1;
                    } else if (lhs.getSize() < rhs.getSize()) {
                        return -1;
                    } else if (lhs.getSize() == rhs.getSize()) {
                        return 0;
                    }
                    return 0;
                }
            });
            final VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                activity.onDownloadPrepared(infos);
            }
        }

        /**
         * 开始下载, 会接收到该回调
         *
         * @param info
         */
        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
            CsUtil.e("onStart");
            VideoSts1Activity activity = weakReference.get();
            if (activity != null) {
                FixedToastUtils.show(activity, "开始下载");
                activity.isIng = true;
                activity.updateInfo(info);
            }
        }

        /**
         * 下载进度回调, 定时回调
         *
         * @param info
         * @param percent
         */
        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
            CsUtil.e("onProgress:" + info.getProgress() + " percent:" + percent);
            VideoSts1Activity activity = weakReference.get();

            if (activity != null) {
                // Progress refreshes a single row and the list view only; the provider is written
                // on status changes, not on ticks.
                activity.updateInfoOnProgress(info);
                if (activity.dialogDownloadView != null) {
                    activity.dialogDownloadView.updateInfo(info);
                }
            }
        }

        /**
         * 下载停止, 会接收到该回调
         *
         * @param info
         */
        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
            CsUtil.e("onStop");
            final VideoSts1Activity vodDownloadActivity = weakReference.get();
            if (vodDownloadActivity != null) {
                vodDownloadActivity.isIng = false;
                FixedToastUtils.show(vodDownloadActivity, "下载停止");
                vodDownloadActivity.updateInfo(info);
                if (vodDownloadActivity.dialogDownloadView != null) {
                    vodDownloadActivity.dialogDownloadView.updateInfo(info);
                }
            }
        }

        /**
         * 下载完成, 会接收到该回调
         *
         * @param info
         */
        @Override
        public void onCompletion(AliyunDownloadMediaInfo info) {
            CsUtil.e("onCompletion");
            final VideoSts1Activity vodDownloadActivity = weakReference.get();
            if (vodDownloadActivity != null) {
                FixedToastUtils.show(vodDownloadActivity, "下载完成");
                vodDownloadActivity.isIng = false;
                vodDownloadActivity.updateInfo(info);
                if (vodDownloadActivity.dialogDownloadView != null) {
                    vodDownloadActivity.dialogDownloadView.updateInfoByComplete(info);
                }
                // The finished record is written to the provider here as well, since
                // addDownloadMediaInfo skips Complete entries.
                vodDownloadActivity.downloadDataProvider.addDownloadMediaInfo(info);
            }
        }

        /**
         * 出错, 会接受到该回调
         *
         * @param info
         * @param code
         * @param msg
         * @param requestId
         */
        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId) {
            CsUtil.e(code + " onError " + msg);
            final VideoSts1Activity vodDownloadActivity = weakReference.get();
            if (vodDownloadActivity != null) {
                vodDownloadActivity.isIng = false;
                vodDownloadActivity.updateInfo(info);
            }
            if (vodDownloadActivity != null && vodDownloadActivity.dialogDownloadView != null) {
                vodDownloadActivity.dialogDownloadView.updateInfoByError(info);
            }
        }

        /**
         * 等待下载, 会接收到该回调
         *
         * @param info
         */
        @Override
        public void onWait(AliyunDownloadMediaInfo info) {
            CsUtil.e("onWait");
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
            CsUtil.e("onM3u8IndexUpdate");
        }
    }


    /**
     * 视频准备完成监听
     */
    private static class MyPrepareListener implements IAliyunVodPlayer.OnPreparedListener {
        /**
         * Preparation goes to onPrepared, which seeks to the saved position.
         */
        private WeakReference<VideoSts1Activity> activityWeakReference;

        public MyPrepareListener(VideoSts1Activity activity) {
            activityWeakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onPrepared() {

            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    /**
     * 视频播放结束监听
     */
    private static class MyCompletionListener implements IAliyunVodPlayer.OnCompletionListener {
        /**
         * Completion goes to onCompletion, which reports watch time and may move on to the next
         * item.
         */
        private WeakReference<VideoSts1Activity> activityWeakReference;

        public MyCompletionListener(VideoSts1Activity activity) {
            activityWeakReference = new WeakReference<VideoSts1Activity>(activity);
        }

        @Override
        public void onCompletion() {
            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompletion();
            }
        }
    }


    /**
     * 播放器视图点击监听, 点击下载时准备下载当前视频
     */
    private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        /**
         * The player's own download button prepares the current vid directly. It does not set the
         * Full flag that the settings dialog sets, so its chooser opens in Small mode.
         */
        @Override
        public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {
            if (viewType == AliyunVodPlayerView.PlayViewType.Download) {
                if (downloadManager == null) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
                    return;
                }
                downloadManager.prepareDownloadMedia(getVideoSts(currentVid, currentTitle));
            }

        }
    }

    /**
     * Prepares vid for download; the result arrives in MyDownloadInfoListener.onPrepared. Callers
     * check downloadManager before calling.
     */
    private void callDownloadPrepare(String vid, String title) {
        AliyunVidSts vidSts = getVideoSts(vid, title);
        downloadManager.prepareDownloadMedia(vidSts);
    }

    /**
     * Builds a play or download source from the static credentials as they are at call time.
     * Before the first credentials reply they are null.
     */
    private AliyunVidSts getVideoSts(String vid, String title) {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        vidSts.setAcId(accessKeyId);
        vidSts.setAkSceret(accessKeySecret);
        vidSts.setSecurityToken(securityToken);
        vidSts.setTitle(title);
        return vidSts;
    }

    /**
     * 第一帧监听
     */
    private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener {

        /**
         * The first frame starts both counters through onFirstFrameStart.
         */
        private WeakReference<VideoSts1Activity> activityWeakReference;

        public MyFrameInfoListener(VideoSts1Activity activity) {
            activityWeakReference = new WeakReference<VideoSts1Activity>(activity);
        }


        @Override
        public void onFirstFrameStart() {
            VideoSts1Activity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }
}
