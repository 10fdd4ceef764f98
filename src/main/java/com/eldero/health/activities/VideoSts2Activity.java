/*
 * Plays a course's videos in an Aliyun VOD player view using STS credentials, lists them in a
 * RecyclerView, and offers per-video downloads through AliyunDownloadManager plus handout
 * downloads and exam links. onCreate starts an asset copy whose success callback configures the
 * download manager, then initSts fetches credentials into static fields and loads the video list,
 * either from the "free" extra or from the server through initVideo. Both paths resume the
 * course's last-watched video, load it with setPlaySource and start a two-minute timer that
 * reports the seconds watched. The shared state is the JSONArray list, the current* fields of the
 * playing entry, the infos map of download state per vid, and the volatile isStart, isPause and
 * timeLong fields used by two worker threads. Player and download callbacks reach the activity
 * through small listener classes.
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
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.LockSupport;

import me.goldze.mvvmhabit.utils.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoSts2Activity extends BaseActivity{
	/**
	 * STS credentials shared by every instance and by the static MyRefreshStsCallback. They are
	 * written by initSts and onUrlTimeExpired and read whenever getVideoSts or refreshSts builds a
	 * source. They stay null until the first credential reply is parsed, so a source built earlier
	 * carries no credentials.
	 */
	static String accessKeyId;
	static String accessKeySecret;
	static String securityToken;

	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/**
	 * Built only in the asset-copy success callback; until then this and downloadManager are null,
	 * which is why every download entry point checks downloadManager first.
	 */
	private AliyunDownloadConfig config;

	/**
	 * Asks Commen to copy the assets under "encrypt" to "aliyun" on the SD card, and configures
	 * downloads only once that copy reports success, because the config's secret image path points
	 * at the copied encryptedApp.dat. The download directory is test_save on external storage.
	 */
	private void copyAssets() {
		commenUtils = Commen.getInstance(this.getApplicationContext()).copyAssetsToSD("encrypt", "aliyun");
		commenUtils.setFileOperateCallback(new Commen.FileOperateCallback() {
			@Override
			public void onSuccess() {
				config = new AliyunDownloadConfig();
				config.setSecretImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aliyun/encryptedApp.dat");
				//设置下载文件夹目录
				File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save/");
				// mkdir makes only the last folder, which is enough here because its parent is the
				// storage root itself.
				if (!saveDir.exists()) {
					saveDir.mkdir();
				}
				config.setDownloadDir(saveDir.getAbsolutePath());
				config.setMaxNums(1);
				downloadManager = AliyunDownloadManager.getInstance(getApplicationContext());
				downloadManager.setDownloadConfig(config);
				downloadDataProvider = DownloadDataProvider.getSingleton(getApplicationContext());
				// The refresh callback and the info listener are static classes; the info listener
				// holds this activity only weakly.
				downloadManager.setRefreshStsCallback(new MyRefreshStsCallback());//设置sts过期时重新获取sts信息的回调
				downloadManager.setDownloadInfoListener(new MyDownloadInfoListener(VideoSts2Activity.this));

				// Seeds infos with the downloads the provider already knows, so list rows can show
				// their saved download state; the adapter looks these entries up by vid.
				infos.putAll(downloadDataProvider.getAllDownloadMediaInfo());

			}

			// On failure nothing is configured, so downloadManager stays null and download taps
			// show the download_error toast.
			@Override
			public void onFailed(String error) {
			}
		});
	}

	/**
	 * Rebuilds a source from the vid, quality and title the manager passes in, plus the
	 * credentials in the static fields at call time, so a refresh made by onUrlTimeExpired is
	 * picked up here too.
	 */
	private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {

		@Override
		public AliyunVidSts refreshSts(String vid, String quality,String format,String title,boolean encript) {
			//用当前保存的sts信息重新构造请求
			CsUtil.e("refreshSts , vid = " + vid );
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
	 * title is the course name and also the SharedPreferences key under which the last-watched vid
	 * is saved. id is sent to the video-list request. free, when set, is a JSON array of videos
	 * that replaces that request. des is the course description.
	 */
	private String title,des,free,id;
	/**
	 * Copied from the list entry now loaded. currentVid is also the SharedPreferences key of that
	 * video's saved resume position.
	 */
	String currentTitle,currentFile,currentVid;
	String currentIsSee;
	int currentPager;
	/**
	 * Source for the local branch of setPlaySource, read only when isLocal is true.
	 */
	String url;

	private Commen commenUtils;

	/**
	 * Last screen mode seen by the dialog-hiding code; hideDownloadDialog dismisses only when the
	 * new mode differs from it.
	 */
	private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;
	private AlivcShowMoreDialog showMoreDialog;
	private AliyunVodPlayerView mAliyunVodPlayerView = null;
	private AliyunDownloadManager downloadManager;
	private DownloadDataProvider downloadDataProvider;
	private AliyunDownloadMediaInfo oldInfo;
	private TextView video_name,video_des;
	private TextView video_download;
	/**
	 * Becomes UnConnectInternet when the network drops and Normal again on reconnect; onNext reads
	 * it before moving to the next video.
	 */
	private ErrorInfo currentError = ErrorInfo.Normal;
	/**
	 * Defaults to "1", so playback is allowed when the list came from free or the server data was
	 * a bare array. Only a data object whose buy field is another value leads to the purchase
	 * prompt.
	 */
	private String buy = "1";
	/**
	 * Entries carry vid, name, is_see, length, live_file, paper_id and id. The adapter's item
	 * count is its length, so each request path replaces it with an empty array rather than
	 * leaving it null.
	 */
	private JSONArray list = new JSONArray();
	/**
	 * isDownload switches every row between its exam and handout controls and its download
	 * controls.
	 */
	private boolean isLocal = false,isDownload = false;
	private MyRecyclerAdapter adapter = new MyRecyclerAdapter();

	/**
	 * ingPosition is the row last bound in a downloading state; progress updates redraw only that
	 * row.
	 */
	private int videoTime = 0,ingPosition = 0;
	private int oldPosition = 0;
	/**
	 * The theme is set before super.onCreate, where Android expects it. timeThread starts only for
	 * a logged-in user, so for anyone else timeLong stays 0; pauseThread always starts. initSts
	 * runs last because its reply reads free and title and drives the views set up just before it.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		if (!isStrangePhone()){
			setTheme(R.style.NoActionTheme);
		}
		copyAssets();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alivc_player_layout_skin2);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,true);

		id = getIntent().getStringExtra("id");
		free = getIntent().getStringExtra("free");
		title = getIntent().getStringExtra("title");
		des = getIntent().getStringExtra("des");
		if (SharedpUtil.getBoolean(KeyBean.ls,false)){
			timeThread.start();
		}
		pauseThread.start();
		initAliyunPlayerView();

		initView();
		initVideoListView();
		initSts();
	}

	/**
	 * Eleven of the thirteen listeners set here are static classes holding the activity weakly;
	 * MyNetConnectedListener and MyPlayViewClickListener are inner classes.
	 */
	private void initAliyunPlayerView() {
		mAliyunVodPlayerView = findViewById(R.id.video_view);
		//保持屏幕敞亮
		mAliyunVodPlayerView.setKeepScreenOn(true);

		//设置缓存相关
		String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String downloadDir = sdDir + "/test_save_cache";
		// Caching is passed false; the limits given are one hour (60 * 60 seconds) and 300 MB in
		// the test_save_cache folder.
		mAliyunVodPlayerView.setPlayingCache(false, downloadDir, 60 * 60 /*时长, s */, 300 /*大小，MB*/);

		//设置皮肤
		mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);

		// With autoplay on, a new source starts playing without a tap, and the prepare callback
		// performs the resume seek.
		mAliyunVodPlayerView.setAutoPlay(true);

		mAliyunVodPlayerView.setOnPreparedListener(new MyPrepareListener(VideoSts2Activity.this));

		mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(VideoSts2Activity.this));

		mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(VideoSts2Activity.this));
		mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(VideoSts2Activity.this));
		//设置切换清晰度事件
		mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(VideoSts2Activity.this));
		//设置播放停止事件
		mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(VideoSts2Activity.this));
		mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener());
		mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));
		mAliyunVodPlayerView.setOnUrlTimeExpiredListener(new MyOnUrlTimeExpiredListener(this));

		mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickListener(this));
		mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));
		mAliyunVodPlayerView.setOnSeekCompleteListener(new MySeekCompleteListener(this));
		mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));

		// The title bar stays hidden in portrait; updatePlayerViewMode allows it again in
		// landscape.
		mAliyunVodPlayerView.setTitleBarCanShow(false);
		mAliyunVodPlayerView.disableNativeLog();

	}

	/**
	 * The time argument passed to the URL builder varies with each call. On both error and success
	 * inRequest is cleared, and setPlaySource skips loading a VID source while it is true. A
	 * successful reply fills the static credentials and then chooses the video list.
	 */
	private void initSts(){
		OkUtil.getAsyn(MyVideoStsUtil.getStsUrl("" + System.currentTimeMillis()), new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				CsUtil.e("requestVidSts: " + e.getMessage());
				inRequest = false;
			}

			@Override
			public void onResponse(String res) {
				inRequest = false;
				CsUtil.e("initSts: "+res);
				// A null reply becomes "" so that parsing throws JSONException, which is caught
				// below, as is the one getJSONObject throws for a reply without Credentials.
				if (res==null){
					res="";
				}
				try {
					JSONObject obj = new JSONObject(res);
					JSONObject ob = obj.getJSONObject("Credentials");
					accessKeyId = ob.optString("AccessKeyId");
					accessKeySecret = ob.optString("AccessKeySecret");
					securityToken = ob.optString("SecurityToken");

					// Without the free extra the list comes from the server, and initVideo then
					// does the resume selection itself.
					if (TextUtils.isEmpty(free)){
						initVideo();
					}else{
						try {
							// The free extra must be JSON array text; malformed text throws
							// JSONException, which is caught below and leaves list as it was.
							list = new JSONArray(free);
							if (list.length()>0){
								// Looks for the vid last watched in this course, saved under
								// title. If, say, entry 2 matches, entry 2 becomes current with
								// currentVideoPosition 2 and the method returns; if none matches,
								// entry 0 is used.
								for (int i = 0; i < list.length(); i++) {
									String vid = list.optJSONObject(i).optString("vid");
									String lastVid = SharedpUtil.getString(title,"");
									if (!TextUtils.isEmpty(lastVid)){
										if (lastVid.equals(vid)){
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
											startTimer();
											// Returning skips the later startTimer call, but that
											// call would have no effect anyway because startTimer
											// ignores repeat calls.
											return;
										}
									}
								}
								// No saved vid matched (or none was saved), so playback starts at
								// the first entry.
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
								startTimer();
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
					// Runs even when the list is empty or failed to parse, so the timer starts;
					// the handler sends nothing while upId is still empty.
					startTimer();
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Every message 121 reports the seconds watched for upId and then saves the current position.
	 */
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// upId is empty until an entry has been chosen, so no report is sent before then.
			// timeLong is sent as the total counted since the last first frame or completion; it
			// is not reset after a report.
			if (msg.what == 121 && !TextUtils.isEmpty(upId)){
				MainFragment.setTimeLong(upId, "0", timeLong+"", new OkUtil.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						// The position is saved only after a successful report. A position of 0 is
						// not stored, so the saved resume point is not cleared; nor is anything once
						// the screen, and its player, are gone.
						int currentPosition = mAliyunVodPlayerView == null ? 0 : mAliyunVodPlayerView.getCurrentPosition();
						if (currentPosition>0){
							SharedpUtil.putString(title,currentVid);
							SharedpUtil.putInt(currentVid, currentPosition);
						}
					}
				});
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Server id of the current list entry, sent with every watch-time report.
	 */
	String upId;
	/**
	 * The null check allows only one Timer per activity, however often this is called.
	 */
	private void startTimer(){
		if (timer==null){
			timer = new Timer();
			// The task runs on the Timer's own thread, so it only posts message 121; the handler
			// was created on the main thread and does the reporting there.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 121;
					refreshHandler.sendMessage(msg);
					KLog.e("执行了～～～～～～～～～～～～～～～");
				}
			};
			// First run at once, then every 1000*60*2 = 120000 ms.
			timer.schedule(timerTask,0,1000*60*2);
		}
	}

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Posts the course id. On code 1 the data may be an object holding list and buy, or a bare
	 * array used as the list; any other code shows msg if there is one. Afterwards it picks the
	 * resume entry the same way initSts does.
	 */
	private void initVideo() {
		Map<String,String> map = new HashMap<>();
		map.put("id",id);

		OkUtil.postAsyn("http://health-api.example/api/home/video/videos", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// A network failure empties the list and redraws, so the rows disappear.
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				list = new JSONArray();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResponse(String response) {
				CsUtil.e("initVideo  "+response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					String data = json.optString("data");

					int code = json.optInt("code");
					if (code==1){

						Object json_back;//先定义object类接收

						// optString turns a nested object or array into its JSON text, and
						// nextValue parses that text back into the matching type, so both reply
						// shapes can be told apart here.
						json_back = new JSONTokener(data).nextValue();//将String中的数据转类型化处理

						if (json_back instanceof JSONObject){//如果是准换的类型化是jsonobject，那么就创建一个jsonobject对象接收json串。
							JSONObject dataObject = (JSONObject)json_back;
							// optJSONArray gives null when list is missing; the check after the
							// try replaces that with an empty array.
							list = dataObject.optJSONArray("list");
							buy = dataObject.optString("buy");
						}

						if (json_back instanceof JSONArray){//如果是准换的类型化是JSONArray，那么就创建一个JSONArray对象接收json串。
							list = (JSONArray)json_back;
						}
					}else if (!TextUtils.isEmpty(msg)){
						ToastUtil.showToastN(msg);
					}
				} catch (JSONException js) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}

				if (list==null){
					list = new JSONArray();
				}

				if (list.length()>0){
					for (int i = 0; i < list.length(); i++) {
						String vid = list.optJSONObject(i).optString("vid");
						String lastVid = SharedpUtil.getString(title,"");
						if (!TextUtils.isEmpty(lastVid)){
							if (lastVid.equals(vid)){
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
								startTimer();
								return;
							}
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
					startTimer();
				}
			}
		});
	}

	@ViewInject(R.id.video_test)
	TextView video_test;
	private RecyclerView recyclerView;
	/**
	 * The back button in the title bar goes through close, so the resume position and watch time
	 * are saved the same way as with the system back key.
	 */
	private void initView() {
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 close();
			}
		});
		video_name = findViewById(R.id.video_name);
		video_des = findViewById(R.id.video_des);

		if (TextUtils.isEmpty(des)){
			video_des.setVisibility(View.GONE);
		}else{
			video_des.setText(des);
			video_des.setVisibility(View.VISIBLE);
		}

		video_download = findViewById(R.id.video_download);

		video_download_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isDownload is true, the download column is showing and this tap returns to
				// the normal view. The flag then flips and every row is rebound to swap its
				// visible controls.
				if (isDownload){
					video_download.setText(CsUtil.getString(R.string.video_download));
					video_download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_img));
					video_download.setTextColor(CsUtil.getColor(R.color.main_gray));
				}else{
					video_download.setText(CsUtil.getString(R.string.back));
					video_download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_close_img));
					video_download.setTextColor(CsUtil.getColor(R.color.main_gray));
				}
				isDownload = !isDownload;
				adapter.notifyDataSetChanged();
			}
		});
	};

	private void initVideoListView() {
		recyclerView = findViewById(R.id.video_list);
		// A grid with one span lays the rows out as a single column.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		recyclerView.setAdapter(adapter);
	}

	/**
	 * The request code is not checked. On any return from a started activity, such as the login
	 * screen opened from setPlaySource with code 1234, the server list is fetched again unless the
	 * list came from free.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (TextUtils.isEmpty(free)) {
			initVideo();
		}
	}

	/**
	 * setPlaySource skips loading a VID source while this is true.
	 */
	private boolean inRequest;
	/**
	 * Time of the last accepted row tap. Taps on the same row within 2000 ms of it are ignored.
	 */
	private long oldTime = 0;
	/**
	 * The result arrives later through MyDownloadInfoListener.onPrepared, which sorts the
	 * qualities and opens the chooser. Callers must have checked downloadManager for null.
	 */
	private void callDownloadPrepare(String vid,String title) {
		AliyunVidSts vidSts = getVideoSts(vid,title);

		downloadManager.prepareDownloadMedia(vidSts);
	}
	/**
	 * Always returns a new object. Unlike refreshSts, it sets no quality, and the credentials are
	 * null if initSts has not yet parsed a reply.
	 */
	private AliyunVidSts getVideoSts(String vid,String title) {
		AliyunVidSts vidSts = new AliyunVidSts();
		vidSts.setVid(vid);
		vidSts.setAcId(accessKeyId);
		vidSts.setAkSceret(accessKeySecret);
		vidSts.setSecurityToken(securityToken);
		vidSts.setTitle(title);
		return vidSts;
	}

	/**
	 * Handles only the player's Download button, starting a prepare for the current video; the
	 * chooser then opens in whatever mode downloadScreenMode holds.
	 */
	private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener{

		@Override
		public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {
			if (viewType == AliyunVodPlayerView.PlayViewType.Download) {
				if (downloadManager == null){
					ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
					return;
				}
				downloadManager.prepareDownloadMedia(getVideoSts(currentVid,currentTitle));
			}
		}
	}

	/**
	 * Fills a DownloadView with the provider's records and forwards its stop, start, delete and
	 * item taps to the manager. It is used only for the full-screen list in showAddDownloadView.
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
			public void onDeleteDownloadInfo(final ArrayList<AlivcDownloadMediaInfo> mediaInfoList) {

				final AlivcDialog alivcDialog = new AlivcDialog(VideoSts2Activity.this);
				alivcDialog.setDialogIcon(R.drawable.icon_delete_tips);
				alivcDialog.setMessage(getResources().getString(R.string.alivc_delete_confirm));
				alivcDialog.setOnConfirmclickListener(getResources().getString(R.string.alivc_dialog_sure), new AlivcDialog.onConfirmClickListener() {
					@Override
					public void onConfirm() {
						alivcDialog.dismiss();
						// Confirming with nothing selected only shows a toast; otherwise both
						// views and the provider drop the selected records.
						if (mediaInfoList != null && mediaInfoList.size() > 0) {
							downloadView.deleteDownloadInfo();
							if (dialogDownloadView != null){
								dialogDownloadView.deleteDownloadInfo();
							}
							downloadDataProvider.deleteAllDownloadInfo(mediaInfoList);
						} else {
							FixedToastUtils.show(VideoSts2Activity.this, "没有删除的视频选项...");
						}
					}
				});
				alivcDialog.setOnCancelOnclickListener(getResources().getString(R.string.alivc_dialog_cancle), new AlivcDialog.onCancelOnclickListener() {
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
			public void onDownloadingItemClick(ArrayList<AlivcDownloadMediaInfo> downloadMediaInfo, int position) {
				// A tap on a downloading-list item restarts it only when it is in Error or Wait;
				// taps in other states do nothing.
				AliyunDownloadMediaInfo mediaInfo = downloadMediaInfo.get(position).getAliyunDownloadMediaInfo();
				AliyunDownloadMediaInfo.Status status = mediaInfo.getStatus();
				if (status == AliyunDownloadMediaInfo.Status.Error || status == AliyunDownloadMediaInfo.Status.Wait) {
					downloadManager.startDownloadMedia(mediaInfo);
				}
			}
		});
	}

	/**
	 * Like the other static listeners, this holds the activity weakly, so the player cannot keep a
	 * destroyed activity alive, and callbacks that arrive after it is collected are dropped.
	 */
	private static class MyCompletionListener implements IAliyunVodPlayer.OnCompletionListener {

		private WeakReference<VideoSts2Activity> activityWeakReference;
		public MyCompletionListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onCompletion() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onCompletion();
			}
		}
	}

	/**
	 * Resumes at the position saved for currentVid, in the player's milliseconds. 0 means nothing
	 * is saved, so no seek is made.
	 */
	private void onPrepared() {
		int position = SharedpUtil.getInt(currentVid,0);

		if (position!=0){
			//回退10秒续播
			if (position>1000*15){
				position-=10000;
			}
			mAliyunVodPlayerView.seekTo(position);
		}
		video_test.setText(getString(R.string.log_prepare_success));
		CsUtil.e(getString(R.string.log_prepare_success));

	}

	private static class MyPrepareListener implements IAliyunVodPlayer.OnPreparedListener {

		private WeakReference<VideoSts2Activity> activityWeakReference;
		public MyPrepareListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}

		@Override
		public void onPrepared() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onPrepared();
			}
		}

	}

	/**
	 * currentVideoPosition indexes list for the entry playing. currentVidItemPosition is the row
	 * of the last accepted tap and is used by the 2000 ms guard.
	 */
	private int currentVideoPosition,currentVidItemPosition;

	/**
	 * Saving 0 makes a finished video start from the beginning next time, because onPrepared skips
	 * the seek. Clearing both flags stops the second counter and disarms the ten-minute pause
	 * check.
	 */
	private void onCompletion() {
		SharedpUtil.putInt(currentVid,0);
		video_test.setText(getString(R.string.log_play_completion));
		CsUtil.e(getString(R.string.log_play_completion));

		isPause = false;
		isStart = false;
		// The move to the next video happens only here, after the report returns with either
		// outcome. With 60 or fewer counted seconds, neither a report nor onNext follows, and
		// playback stays on this video.
		if (timeLong>60){
			MainFragment.setTimeLong(upId, "0", timeLong+"", new OkUtil.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					timeLong = 0;
					onNext();
				}

				@Override
				public void onResponse(String response) {
					CsUtil.e("SetTimeLong: "+response);
					timeLong = 0;
					onNext();

				}
			});
		}
	}

	/**
	 * The state passed in is the player's state when the button was pressed. Started clears both
	 * flags, so counting and the pause check stop; Paused sets both, so they run again. The texts
	 * shown name the action taken.
	 */
	private void onPlayStateSwitch(IAliyunVodPlayer.PlayerState playerState){
		if (playerState== IAliyunVodPlayer.PlayerState.Started){
			CsUtil.e("暂停");
			video_test.setText("暂停");
			isPause = false;
			isStart = false;
		}else if (playerState == IAliyunVodPlayer.PlayerState.Paused){
			video_test.setText("播放");
			CsUtil.e("播放");
			isStart = true;
			isPause = true;
		}
	}

	/**
	 * The first frame starts counting from zero and arms the ten-minute pause check.
	 */
	private void onFirstFrameStart() {
		video_test.setText(getString(R.string.log_first_frame_played));
		CsUtil.e(getString(R.string.log_first_frame_played));

		isPause = true;
		isStart = true;
		timeLong = 0;
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Saves the last vid and resume position first. A logged-in user with more than 60 counted
	 * seconds gets a report before leaving, and finish is called from the callback whether the
	 * report succeeds or fails. Everyone else finishes at once.
	 */
	private void close(){
		boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls,false);
		int currentPosition = mAliyunVodPlayerView.getCurrentPosition();
		if (currentPosition>0){
			SharedpUtil.putString(title,currentVid);
			SharedpUtil.putInt(currentVid, currentPosition);
		}
		CsUtil.e("timeLong:"+timeLong);
		// timeThread runs only for users logged in when the screen opened; onDestroy interrupts it
		// again in any case.
		if (isLogin){
			if (timeLong>60){
				MainFragment.setTimeLong(upId, "0", timeLong+"", new OkUtil.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						CsUtil.e("SetTimeLong: "+e.getMessage());
						if (timeThread !=null && timeThread.isAlive()){
							timeThread.interrupt();
							timeThread = null;
						}
						finish();
					}

					@Override
					public void onResponse(String response) {
						CsUtil.e("SetTimeLong: "+response);
						if (timeThread !=null && timeThread.isAlive()){
							timeThread.interrupt();
							timeThread = null;
						}
						finish();
					}
				});
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

	/**
	 * With the network down, shows error 4014 unless a local source is playing, and stays on the
	 * current video. Otherwise it moves to the next entry.
	 */
	private void onNext(){
		if (currentError == ErrorInfo.UnConnectInternet){
			if(!isLocal){
				mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
			}
			return;
		} else {
			currentVideoPosition++;
			// Wraps around: with 3 entries, index 2 becomes 3 and then 0. For an empty list the
			// index becomes 0 and nothing is loaded.
			if (currentVideoPosition >= list.length()) {//如果播放到列表末尾则从列表头开始循环播放
				currentVideoPosition = 0;
			}
			if (list.length() > 0) {
				changePlaySource(currentVideoPosition);
			}
		}
	}

	/**
	 * 显示离线缓存弹窗
	 */
	List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfoList;
	/**
	 * Builds a new chooser each time, seeded with aliyunDownloadMediaInfoList, which holds the
	 * qualities from the last prepare sorted by ascending size. A quality picked there goes to
	 * viewClickListener.onDownload.
	 */
	private void showAddDownloadView(AliyunScreenMode mode) {
		downloadDialog = new DownloadChoiceDialog(VideoSts2Activity.this, mode);
		final AddDownloadView addDownloadView = new AddDownloadView(VideoSts2Activity.this, mode);
		addDownloadView.onPrepared(aliyunDownloadMediaInfoList);
		addDownloadView.setOnViewClickListener(viewClickListener);
		// The inflated layout's DownloadView replaces dialogDownloadView, so download callbacks
		// update the list that belongs to the newest chooser.
		final View dialogDownloadContent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alivc_dialog_download_video, null, false);

		dialogDownloadView = dialogDownloadContent.findViewById(R.id.download_view);

		downloadDialog.setContentView(addDownloadView);
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		// A dialog shown on a finishing activity has no valid window and can throw a
		// BadTokenException.
		if (!isFinishing()) {
			downloadDialog.show();
			downloadDialog.setCanceledOnTouchOutside(true);

			// Only the full-screen chooser can switch the dialog to the list of downloaded videos.
			if (mode == AliyunScreenMode.Full) {
				addDownloadView.setOnShowVideoListLisener(new AddDownloadView.OnShowNativeVideoBtnClickListener() {
					@Override
					public void onShowVideo() {
						downloadViewSetting(dialogDownloadView);
						downloadDialog.setContentView(dialogDownloadContent);
					}
				});
			}
		}
	}

	/**
	 * Counts seconds watched into timeLong: while isStart is true it sleeps one second and then
	 * adds one; otherwise it parks for 100 ms per loop. An interrupt wakes parkNanos without
	 * throwing and leaves the flag set, so the loop condition ends the thread, while sleep throws
	 * and returns.
	 */
	Thread timeThread = new Thread(new Runnable(){
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()){
				// Parking rather than spinning keeps the loop from using a core while playback is
				// stopped.
				if (!isStart){
					LockSupport.parkNanos(100 * 1000 * 1000); // idle without holding a core
				}
				if (isStart){
					try {
						Thread.sleep(1000);
						timeLong++;
					}catch (InterruptedException e){
						e.printStackTrace();
						return;
					}
				}
			}
		}
	});

	/**
	 * Pauses playback after ten minutes without a fresh start. While isPause is true it sleeps
	 * 1000*60*10 = 600000 ms, then checks the flag again.
	 */
	Thread pauseThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()){
				if (!isPause){
					LockSupport.parkNanos(100 * 1000 * 1000); // idle without holding a core
				}
				if (isPause){
					try {
						// The ten minutes count from when the sleep began, and the flag is read
						// only at the end. A pause followed by a resume within that window
						// therefore still shows the prompt if isPause is true afterwards.
						Thread.sleep(1000*60*10);
					}catch (InterruptedException e){
						e.printStackTrace();
						return;
					}
					// If playback was paused by the user in the meantime, isPause is false and
					// nothing happens, so the loop goes back to parking.
					if (isPause){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cleared first so this thread parks instead of starting a new
								// ten-minute wait; the prompt's button sets both flags again after
								// restarting playback.
								isPause = false;
								if (mAliyunVodPlayerView !=null){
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

	/**
	 * Written on the main thread and read by the two worker threads, which is why they are
	 * volatile.
	 */
	volatile boolean isPause = false;
	volatile boolean isStart = false;

	/**
	 * Records the chosen quality in infos under its vid, then has the manager add and start it.
	 */
	private void addNewInfo(AliyunDownloadMediaInfo downloadMediaInfo) {
		CsUtil.e("addNewInfo");
		if (downloadMediaInfo!=null && downloadMediaInfo.getVid()!=null){
			infos.put(downloadMediaInfo.getVid(),downloadMediaInfo);
			adapter.notifyDataSetChanged();
		}
		if (downloadManager != null && downloadMediaInfo != null) {
			downloadManager.addDownloadMedia(downloadMediaInfo);
			downloadManager.startDownloadMedia(downloadMediaInfo);
		}
		// Because infos was updated first, this call finds the vid and returns at once. The
		// provider record is therefore written through updateInfo and onCompletion rather than
		// here.
		addDownloadMediaInfo(downloadMediaInfo);
	}


	private DownloadView dialogDownloadView;
	private Dialog downloadDialog = null;
	/** The mode of the next quality chooser: Full only when the more-options dialog asks for it. */
	private AliyunScreenMode downloadScreenMode = AliyunScreenMode.Small;
	/**
	 * Both buttons close the chooser; a chosen quality is then recorded and started by addNewInfo.
	 */
	private AddDownloadView.OnViewClickListener viewClickListener = new AddDownloadView.OnViewClickListener() {
		@Override
		public void onCancel() {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
		}

		@Override
		public void onDownload(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {

			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}

			addNewInfo(aliyunDownloadMediaInfo);
		}

	};

	/**
	 * Copies the entry at position into the current fields and loads it with a fresh getVideoSts.
	 * Unlike setPlaySource, it does not check login or buy. An out-of-range position makes
	 * optJSONObject return null, and then only currentVideoPosition changes.
	 */
	private void changePlaySource(int position) {
		currentVideoPosition =position;
		JSONObject videoInfo = list.optJSONObject(position);
		if (videoInfo!=null){
			upId = videoInfo.optString("id");
			currentVid = videoInfo.optString("vid");
			currentIsSee = videoInfo.optString("is_see");
			videoTime = videoInfo.optInt("length");
			currentTitle = videoInfo.optString("name");
			currentFile = videoInfo.optString("live_file");
			currentPager = videoInfo.optInt("paper_id");

			setVisibleText();
			adapter.notifyDataSetChanged();
			// Makes this vid the course's last-watched video, which initSts and initVideo look for
			// next time.
			SharedpUtil.putString(title,currentVid);
			AliyunVidSts source = getVideoSts(currentVid,currentTitle);
			if (mAliyunVodPlayerView != null && source != null) {
				mAliyunVodPlayerView.setVidSts(source);
			}
		}
	}

	/**
	 * True from a download's start until it stops, completes or fails. While it is true, resuming
	 * a stopped row leaves ingPosition on the row already downloading.
	 */
	private boolean isIng = false;

	/**
	 * The map write and redraw are posted to the main thread, where the adapter reads infos.
	 */
	public void updateInfoOnProgress(final AliyunDownloadMediaInfo downloadMediaInfo) {
		oldInfo = downloadMediaInfo;
		CsUtil.e("updateInfo:"+downloadMediaInfo.getStatus());
		if (downloadMediaInfo !=null && downloadMediaInfo.getVid()!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					infos.put(downloadMediaInfo.getVid(),downloadMediaInfo);
					// Redraws only row ingPosition, the row last bound in a downloading state, so
					// each progress tick rebinds one row instead of the whole list.
					adapter.notifyItemChanged(ingPosition);
				}
			});
		}

	}

	/**
	 * Stores the new state in infos and in the provider record.
	 */
	public void updateInfo(final AliyunDownloadMediaInfo downloadMediaInfo) {
		CsUtil.e("updateInfo:"+downloadMediaInfo.getStatus());
		if (downloadMediaInfo !=null && downloadMediaInfo.getVid()!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					infos.put(downloadMediaInfo.getVid(),downloadMediaInfo);
					downloadDataProvider.updateDownloadMediaInfo(downloadMediaInfo);
					// Full redraws are skipped while the list is scrolling; a status change that
					// arrives then shows the next time the affected row is bound.
					if (adapter!=null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

	}

	/**
	 * 下载准备完成后的回调，显示下载选择弹窗
	 *
	 * @param prepareList
	 */
	private void onDownloadPrepared(List<AliyunDownloadMediaInfo> prepareList) {
		// prepareList is already sorted by ascending size in the listener.
		if (prepareList.size() > 0){
			CsUtil.e(prepareList.get(0).getSavePath());
		}
		aliyunDownloadMediaInfoList = new ArrayList<>();
		aliyunDownloadMediaInfoList.addAll(prepareList);

		// The mode is reset to Small right after use, so a later prepare started from a list row
		// opens the small chooser unless the more dialog asks for Full again.
		showAddDownloadView(downloadScreenMode);
		downloadScreenMode = AliyunScreenMode.Small;
	}

	/**
	 * Turns download manager events into activity updates through a weak reference. Start, stop,
	 * completion and error also flip isIng and refresh the rows through updateInfo.
	 */
	private static class MyDownloadInfoListener implements AliyunDownloadInfoListener {
		private WeakReference<VideoSts2Activity> weakReference;

		public MyDownloadInfoListener(VideoSts2Activity activity) {
			weakReference = new WeakReference<VideoSts2Activity>(activity);
		}

		public MyDownloadInfoListener(WeakReference<VideoSts2Activity> weakReference) {
			this.weakReference = weakReference;
		}

		@Override
		public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
			// Sorts by ascending size before the chooser sees the list; for sizes 30, 10 and 20
			// the order becomes 10, 20, 30.
			Collections.sort(infos, new Comparator<AliyunDownloadMediaInfo>() {
				@Override
				public int compare(AliyunDownloadMediaInfo o1, AliyunDownloadMediaInfo o2) {
					if (o1.getSize() > o2.getSize()) {
						return 1;
					} else if (o1.getSize() < o2.getSize()) {
						return -1;
					}
					return 0;

				}
			});
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.onDownloadPrepared(infos);
			}
		}

		@Override
		public void onStart(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
			CsUtil.e("onStart");
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				FixedToastUtils.show(activity,"开始下载");
				activity.isIng = true;
				activity.updateInfo(aliyunDownloadMediaInfo);
			}
		}

		@Override
		public void onProgress(final AliyunDownloadMediaInfo downloadMediaInfo, int percent) {
			CsUtil.e("onProgress:" + downloadMediaInfo.getProgress() + " percent:" + percent);
			CsUtil.e("onProgress:info~~~~~~~~"+downloadMediaInfo);
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.updateInfoOnProgress(downloadMediaInfo);
				if (activity.dialogDownloadView!=null){
					activity.dialogDownloadView.updateInfo(downloadMediaInfo);
				}
			}
		}

		@Override
		public void onStop(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
			CsUtil.e("onStop");
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.isIng = false;
				FixedToastUtils.show(activity, "下载停止");
				activity.updateInfo(aliyunDownloadMediaInfo);
				if (activity.dialogDownloadView != null) {
					activity.dialogDownloadView.updateInfo(aliyunDownloadMediaInfo);
				}
			}
		}

		@Override
		public void onCompletion(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
			CsUtil.e("onCompletion");
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				FixedToastUtils.show(activity, "下载完成");
				activity.isIng = false;
				activity.updateInfo(aliyunDownloadMediaInfo);
				if (activity.dialogDownloadView != null) {
					activity.dialogDownloadView.updateInfoByComplete(aliyunDownloadMediaInfo);
				}
				// Completion adds a provider record for the finished item; addNewInfo never does,
				// because of its early return.
				activity.downloadDataProvider.addDownloadMediaInfo(aliyunDownloadMediaInfo);
			}
		}

		@Override
		public void onError(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int code, String msg,
				String requestId) {
			CsUtil.e(code+" onError "  + msg);
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.isIng = false;
				activity.updateInfo(aliyunDownloadMediaInfo);
				if (activity.dialogDownloadView != null) {
					activity.dialogDownloadView.updateInfoByError(aliyunDownloadMediaInfo);
				}
			}
		}

		/**
		 * Waiting and index updates are only logged; the row's Wait label comes from the status
		 * passed to updateInfo.
		 */
		@Override
		public void onWait(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
			CsUtil.e("onWait");
		}

		@Override
		public void onM3u8IndexUpdate(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int i) {
			CsUtil.e("onM3u8IndexUpdate");
		}
	}

	/**
	 * Latest download info per vid, read when binding rows. A vid missing from it shows the plain
	 * download icon.
	 */
	Map<String,AliyunDownloadMediaInfo> infos = new HashMap<>();

	/**
	 * Ignores null items, an empty vid, or a vid already in infos. Items already Complete are not
	 * given a provider record.
	 */
	public void addDownloadMediaInfo(AliyunDownloadMediaInfo downloadMediaInfo) {
		if (downloadMediaInfo!=null && !TextUtils.isEmpty(downloadMediaInfo.getVid())){
			if (infos.containsKey(downloadMediaInfo.getVid())){
				CsUtil.e("addDownloadMediaInfo:containsKey:"+downloadMediaInfo.getVid());
				return;
			}
			if (downloadMediaInfo.getStatus()== AliyunDownloadMediaInfo.Status.Complete){
				CsUtil.e("addDownloadMediaInfo:Complete");
			}else{
				CsUtil.e("addDownloadMediaInfo:downloadMedia");
				downloadDataProvider.addDownloadMediaInfo(downloadMediaInfo);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void onChangeQualitySuccess(String finalQuality) {
		CsUtil.e( getString(R.string.log_change_quality_success));
	}

	void onChangeQualityFail(int code, String msg) {

		CsUtil.e( getString(R.string.log_change_quality_fail));
	}

	private static class MyChangeQualityListener implements IAliyunVodPlayer.OnChangeQualityListener {
		private WeakReference<VideoSts2Activity> activityWeakReference;
		public MyChangeQualityListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onChangeQualitySuccess(String finalQuality) {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onChangeQualitySuccess(finalQuality);
			}
		}

		@Override
		public void onChangeQualityFail(int code, String msg) {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onChangeQualityFail(code, msg);
			}

		}
	}

	private static class MyStoppedListener implements IAliyunVodPlayer.OnStoppedListener {
		private WeakReference<VideoSts2Activity> activityWeakReference;
		public MyStoppedListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onStopped() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onStopped();
			}
		}
	}

	private void onStopped() {
		//播放器停止回调，这里不做处理
	}

	/**
	 * Fetches credentials with a blocking HTTP GET through HttpClientUtil. An empty reply returns
	 * null, and so does any exception, including the NullPointerException raised when the reply
	 * has no Credentials object. The static fields are not changed here; the caller copies the
	 * values.
	 */
	private static AliyunVidSts getStsFromDoGet(String vid){
		try {
			String url = MyVideoStsUtil.getStsUrl("" + System.currentTimeMillis()) ;
			String doGet = HttpClientUtil.doGet(url);
			if (TextUtils.isEmpty(doGet)) {
				return null;
			}
			CsUtil.e("doGet = " + doGet);
			JSONObject json = new JSONObject(doGet);
			JSONObject obj = json.optJSONObject("Credentials");
			String accessKeyId = obj.optString("AccessKeyId");
			String accessKeySecret = obj.optString("AccessKeySecret");
			String securityToken = obj.optString("SecurityToken");
			AliyunVidSts vidSts = new AliyunVidSts();
			vidSts.setVid(vid);
			vidSts.setAcId(accessKeyId);
			vidSts.setAkSceret(accessKeySecret);
			vidSts.setSecurityToken(securityToken);
			vidSts.setForceQuality(false);
			return vidSts;
		} catch (Exception e) {
			CsUtil.e("e = " + e.getMessage());
		}
		return null;
	}

	/**
	 * Replaces the shared credentials so later requests and the download refresh callback use the
	 * new token, and gives them to the player. If the fetch fails, the old values remain.
	 */
	private void onUrlTimeExpired(String vid, String quality) {
		// NOTE: 地址过期,再次获取
		AliyunVidSts vidSts = getStsFromDoGet(vid);

		// When the fetch fails, the player keeps its expired source and the stored credentials are
		// left as they were.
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
	 * Passes the vid and quality of the expired source to onUrlTimeExpired.
	 */
	private static class MyOnUrlTimeExpiredListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener {
		WeakReference<VideoSts2Activity> weakReference;
		public MyOnUrlTimeExpiredListener(VideoSts2Activity activity) {
			weakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onUrlTimeExpired(String vid, String quality) {
			weakReference.get().onUrlTimeExpired(vid, quality);
		}
	}



	/**
	 * On each orientation change, the download chooser closes when the mode differs from
	 * currentScreenMode, and the more dialog closes when the mode returns to Small.
	 */
	private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

		private final WeakReference<VideoSts2Activity> weakReference;

		public MyOrientationChangeListener(VideoSts2Activity activity) {
			weakReference = new WeakReference<VideoSts2Activity>(activity);
		}

		@Override
		public void orientationChange(boolean from, AliyunScreenMode currentMode) {

			weakReference.get().hideDownloadDialog(from, currentMode);
			weakReference.get().hideShowMoreDialog(from, currentMode);
		}
	}




	/**
	 * Only a change to Small closes the more dialog; going to Full leaves it open.
	 */
	private void hideShowMoreDialog(boolean from, AliyunScreenMode currentMode) {
		if (showMoreDialog != null && currentMode == AliyunScreenMode.Small){
			showMoreDialog.dismiss();
			currentScreenMode = currentMode;
		}
	}

	/**
	 * 隐藏弹窗
	 *
	 * @param from 从什么模式
	 * @param currentMode 变换后的模式
	 */
	private void hideDownloadDialog(boolean from, AliyunScreenMode currentMode) {
		// currentScreenMode starts as Small and is updated by both hide methods. For example, a
		// chooser opened in Small and a rotation to Full differ, so the chooser closes and the
		// mode becomes Full.
		if (downloadDialog != null && currentScreenMode != currentMode) {
			downloadDialog.dismiss();
			currentScreenMode = currentMode;
		}
	}

	private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {

		WeakReference<VideoSts2Activity> weakReference;

		public MyNetConnectedListener(VideoSts2Activity activity) {
			weakReference = new WeakReference<VideoSts2Activity>(activity);
		}

		@Override
		public void onReNetConnected(boolean isReconnect) {
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.onReNetConnected(isReconnect);
			}
		}

		@Override
		public void onNetUnConnected() {
			VideoSts2Activity activity = weakReference.get();
			if (activity != null) {
				activity.onNetUnConnected();
			}
		}
	}

	/**
	 * Marks the error for onNext and stops the items from the latest prepare.
	 */
	private void onNetUnConnected() {
		currentError = ErrorInfo.UnConnectInternet;
		// The list is filled only through the manager's onPrepared callback, so whenever it is
		// non-empty downloadManager already exists.
		if (aliyunDownloadMediaInfoList != null && aliyunDownloadMediaInfoList.size() > 0){
			downloadManager.stopDownloadMedias(aliyunDownloadMediaInfoList);
		}
	}

	/**
	 * Nothing restarts on its own: the Stop items from the latest prepare are counted, and if
	 * there are any the user is asked to start them again by hand.
	 */
	private void onReNetConnected(boolean isReconnect) {
		currentError = ErrorInfo.Normal;
		if (isReconnect) {
			if (aliyunDownloadMediaInfoList != null && aliyunDownloadMediaInfoList.size() > 0){
				int stopCount = 0;
				for (AliyunDownloadMediaInfo info : aliyunDownloadMediaInfoList) {
					if (info.getStatus() == AliyunDownloadMediaInfo.Status.Stop){
						stopCount++;
					}
				}
				if (stopCount > 0){
					FixedToastUtils.show(VideoSts2Activity.this,"网络恢复, 请手动开启下载任务...");
				}
			}
		}
	}

	/**
	 * Uri.parse does no checking; text without a scheme gives null.
	 */
	private String getUrlScheme(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme();
	}

	private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener {
		private WeakReference<VideoSts2Activity> activityWeakReference;
		public MyFrameInfoListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onFirstFrameStart() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onFirstFrameStart();

			}
		}
	}

	private static class MyShowMoreClickListener implements ControlView.OnShowMoreClickListener {
		WeakReference<VideoSts2Activity> weakReference;
		public MyShowMoreClickListener(VideoSts2Activity activity) {
			weakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void showMore() {
			VideoSts2Activity activity = weakReference.get();
			activity.showMore(activity);
		}
	}

	/**
	 * Opens the more dialog seeded with the player's current speed, volume and brightness. Each
	 * control there writes straight back to the player.
	 */
	private void showMore(final VideoSts2Activity activity) {
		final AlivcShowMoreDialog dialog = new AlivcShowMoreDialog(activity);
		showMoreDialog = dialog;
		AliyunShowMoreValue mShowMoreValue = new AliyunShowMoreValue();
		mShowMoreValue.setSpeed(mAliyunVodPlayerView.getCurrentSpeed());
		mShowMoreValue.setVolume(mAliyunVodPlayerView.getCurrentVolume());
		mShowMoreValue.setScreenBrightness(mAliyunVodPlayerView.getCurrentScreenBrigtness());

		ShowMoreView showMoreView = new ShowMoreView(activity, mShowMoreValue);
		dialog.setContentView(showMoreView);
		dialog.show();
		//下载
		showMoreView.setOnDownloadButtonClickListener(new ShowMoreView.OnDownloadButtonClickListener() {
			@Override
			public void onDownloadClick() {
				showMoreDialog.dismiss();
				if (isLocal) {
					FixedToastUtils.show(activity,"Url类型不支持下载");
					return;
				}
				if (downloadManager == null){
					ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
					return;
				}
				// The chooser opens once the current video's qualities are prepared.
				downloadScreenMode = AliyunScreenMode.Full;
				callDownloadPrepare(currentVid,currentTitle);
			}
		});
		//投屏
		showMoreView.setOnScreenCastButtonClickListener(new ShowMoreView.OnScreenCastButtonClickListener() {
			@Override
			public void onScreenCastClick() {
				FixedToastUtils.show(VideoSts2Activity.this,"功能开发中, 敬请期待...");
			}
		});
		//弹幕
		showMoreView.setOnBarrageButtonClickListener(new ShowMoreView.OnBarrageButtonClickListener() {
			@Override
			public void onBarrageClick() {
				FixedToastUtils.show(VideoSts2Activity.this,"功能开发中, 敬请期待...");

			}
		});
		// Maps the four radio buttons to normal, one-and-a-quarter, one-and-a-half and double
		// speed; any other id leaves the speed unchanged.
		showMoreView.setOnSpeedCheckedChangedListener(new ShowMoreView.OnSpeedCheckedChangedListener() {
			@Override
			public void onSpeedChanged(RadioGroup group, int checkedId) {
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
		showMoreView.setOnLightSeekChangeListener(new ShowMoreView.OnLightSeekChangeListener() {
			@Override
			public void onStart(SeekBar seekBar) {

			}

			@Override
			public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
				// Brightness and volume change on every progress event of the seek bars, not only
				// when the drag ends.
				mAliyunVodPlayerView.setCurrentScreenBrigtness(progress);
			}

			@Override
			public void onStop(SeekBar seekBar) {

			}
		});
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
	 * Seconds counted by timeThread since the last first frame or completion. The timer reports it
	 * every two minutes, while completion and close report it only when it is above 60.
	 */
	volatile int timeLong = 0;

	/**
	 * Shows the course title and description, not the name of the current video.
	 */
	private void setVisibleText(){
		video_name.setText(title);
		video_des.setText(des);
	}
	/**
	 * Checks access before loading. A user who is not logged in gets a login prompt whose confirm
	 * button opens LoginActivity with request 1234, and onActivityResult then reloads the list. A
	 * logged-in user whose buy is not "1" gets a purchase prompt that finishes the screen, with
	 * result 1222 from its first button.
	 */
	private void setPlaySource() {
		setVisibleText();

		if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
			// With access granted, a local URL source or a VID source with STS credentials is
			// loaded.
			if ("1".equals(buy)) {//观看权限
				if (isLocal) {
					AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
					alsb.setSource(url);
					// For rtmp URLs the title is set to an empty string.
					if ("rtmp".equals(Uri.parse(url).getScheme())){
						alsb.setTitle("");
					}
					AliyunLocalSource localSource = alsb.build();
					if (mAliyunVodPlayerView != null) {
						mAliyunVodPlayerView.setLocalSource(localSource);
					}
				} else {
					// While inRequest is true, no source is loaded and playback waits for a later
					// call.
					if (!inRequest) {
						AliyunVidSts mVidSts = getVideoSts(currentVid,currentTitle);
						if (mVidSts != null) {
							if (mAliyunVodPlayerView != null) {
								mAliyunVodPlayerView.setVidSts(mVidSts);
							}
						}
					}
				}
			}else{

				showYesNo("请先购买", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeDialog();
						setResult(1222);
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeDialog();
						finish();
					}
				});
			}
		} else {

			showYesNo("请先登录",CsUtil.getString(R.string.dialog_login),CsUtil.getString(R.string.no), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeDialog();
					startActivityForResult(new Intent(VideoSts2Activity.this,LoginActivity.class), 1234);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeDialog();
					finish();
				}
			});
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The layout is reapplied on every resume, because the orientation may have changed while
		// the screen was hidden.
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
	 * Portrait shows the title bar, leaves full screen and sizes the player to 16:9 of the screen
	 * width. Landscape hides the title bar, fills the screen with the player and, except on
	 * isStrangePhone devices, sets full-screen and sticky immersive flags.
	 */
	private void updatePlayerViewMode() {
		if (mAliyunVodPlayerView != null) {
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				titlebar_ll.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
				// The height is width * 9 / 16, so a 1080-pixel width gives 607.5, which is cut to
				// 607.
				layoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

				mAliyunVodPlayerView.setTitleBarCanShow(false);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				titlebar_ll.setVisibility(View.GONE);
				if (!isStrangePhone()){
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
					//沉浸式全屏
					mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

				mAliyunVodPlayerView.setTitleBarCanShow(true);
			}
		}
	}

	/**
	 * Cancels the report timer, destroys the player and releases Commen. Interrupting pauseThread
	 * and timeThread ends their loops.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (timer!=null){
				timer.cancel();
				timer = null;
			}
			if (timerTask!=null){
				timerTask.cancel();
				timerTask = null;
			}
			// Setting the view to null lets late report callbacks see that the player is gone;
			// refreshHandler's reply checks for it.
			if (mAliyunVodPlayerView != null) {
				mAliyunVodPlayerView.onDestroy();
				mAliyunVodPlayerView = null;
			}

			if (commenUtils != null) {
				commenUtils.onDestroy();
				commenUtils = null;
			}
			// Both threads end their loops once interrupted.
			pauseThread.interrupt();
			if (timeThread != null){
				timeThread.interrupt();
			}
		} catch (Exception ex) {

		}

		// Exceptions in the cleanup are swallowed, so super.onDestroy always runs.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When the player view returns false for a key, the activity reports the key as unhandled
		// and skips its own handling.
		if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// The layout and system UI flags are reapplied whenever focus changes, such as after a
		// dialog closes.
		updatePlayerViewMode();
	}

	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null before it runs.
	 */
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;
	@ViewInject(R.id.video_download_img)
	ImageView video_download_img;
	@ViewInject(R.id.video_download_layout)
	RelativeLayout video_download_layout;


	/**
	 * The seek listeners only forward to the activity. A completed seek sets isPause again, which
	 * keeps the ten-minute pause check armed.
	 */
	private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener{
		WeakReference<VideoSts2Activity> activityWeakReference;
		public MySeekStartListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onSeekStart() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onSeekStart();
			}
		}
	}

	private static class MySeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener{
		WeakReference<VideoSts2Activity> activityWeakReference;

		public MySeekCompleteListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}
		@Override
		public void onSeekComplete() {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity != null) {
				activity.onSeekComplete();
			}
		}
	}

	private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener{
		WeakReference<VideoSts2Activity> activityWeakReference;

		public MyPlayStateBtnClickListener(VideoSts2Activity activity) {
			activityWeakReference = new WeakReference<VideoSts2Activity>(activity);
		}

		@Override
		public void onPlayBtnClick(IAliyunVodPlayer.PlayerState playerState) {
			VideoSts2Activity activity = activityWeakReference.get();
			if (activity!=null){
				activity.onPlayStateSwitch(playerState);
			}
		}
	}

	private void onSeekComplete() {
		CsUtil.e( getString(R.string.log_seek_completed));
		isPause = true;
	}

	private void onSeekStart() {

		CsUtil.e(getString(R.string.log_seek_start));
	}

	/**
	 * Binds rows straight from the activity's list, currentVid, infos and isDownload, so any
	 * change to those needs a notify call before it shows.
	 */
	public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

		@Override
		public MyRecycleHolder onCreateViewHolder(ViewGroup parent, final int itemsViewType) {
			View view = LayoutInflater.from(VideoSts2Activity.this).inflate(R.layout.item_video_list1, parent, false);
			return new MyRecycleHolder(itemsViewType,view);
		}

		@Override
		public int getItemCount() {
			// Reads list at call time; list is replaced rather than left null, so this always has
			// an array to count.
			return list.length();
		}
		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
			// Rows are recycled, so every visible property is set on each bind, apart from the
			// name color when currentVid is empty.
			final JSONObject videoInfo = (JSONObject)list.opt(position);
			final String vid = videoInfo.optString("vid");
			final String isSee = videoInfo.optString("is_see");
			final String live_file = videoInfo.optString("live_file");
			final int paper_id = videoInfo.optInt("paper_id");
			holder.name.setText(videoInfo.optString("name"));

			// The current video is pink. Others are black, or grey when is_see is "1" or a resume
			// position above 0 is saved for their vid.
			if (!TextUtils.isEmpty(currentVid)){
				if (currentVid.equals(vid)){
					oldPosition = position;
					holder.name.setTextColor(getResources().getColor(R.color.pink_FE2C2D));
				}else{
					holder.name.setTextColor(getResources().getColor(R.color.main_black));
					if (!TextUtils.isEmpty(isSee)){
						if ("1".equals(isSee)){
							holder.name.setTextColor(getResources().getColor(R.color.main_grad));
						}
					}
					int savedPosition = SharedpUtil.getInt(vid,0);
					if (savedPosition>0){
						holder.name.setTextColor(getResources().getColor(R.color.main_grad));
					}
				}
			}

			boolean isDownloadComplete = false;

			// Reset first because a recycled row may still show an earlier video's progress ring.
			holder.circleView.setVisibility(View.GONE);
			holder.circleView.setProgress(0);
			Log.i("onProgress","position~~~~~~~~~~~~"+position);
			// Complete disables the button and shows "已下载". Error and Wait show a progress ring,
			// and Stop shows the paused label without one. Any other status counts as downloading
			// and records this row as ingPosition.
			if (infos.size()>0 && infos.containsKey(vid)){
				AliyunDownloadMediaInfo downloadMediaInfo = infos.get(vid);
				if (downloadMediaInfo==null || downloadMediaInfo.getStatus()==null){

				}else {
					AliyunDownloadMediaInfo.Status status = downloadMediaInfo.getStatus();
					Log.i("circleView", "circleView" + downloadMediaInfo.getProgress());
					CsUtil.e(status.name());
					if (status == AliyunDownloadMediaInfo.Status.Complete) {
						holder.download_img.setClickable(false);
						holder.des.setText("已下载");
						holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download_complete));
					} else if (downloadMediaInfo.getStatus() == AliyunDownloadMediaInfo.Status.Error) {
						holder.download_img.setClickable(true);
						holder.circleView.setVisibility(View.VISIBLE);

						holder.circleView.setProgress(downloadMediaInfo.getProgress());
						holder.des.setText(CsUtil.getString(R.string.download_error));
						holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
					} else if (downloadMediaInfo.getStatus() == AliyunDownloadMediaInfo.Status.Wait) {
						holder.download_img.setClickable(true);
						holder.circleView.setVisibility(View.VISIBLE);
						holder.circleView.setProgress(downloadMediaInfo.getProgress());
						holder.des.setText(CsUtil.getString(R.string.download_wait));
						holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));
					} else if (status == AliyunDownloadMediaInfo.Status.Stop) {
						holder.download_img.setClickable(true);
						holder.des.setText(CsUtil.getString(R.string.download_pause));
						holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));

					} else {
						holder.download_img.setClickable(true);
						holder.des.setText(CsUtil.getString(R.string.download_downloading));
						ingPosition = position;
						holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_downloading));
						holder.circleView.setVisibility(View.VISIBLE);
						holder.circleView.setProgress(downloadMediaInfo.getProgress());
					}
				}

				CsUtil.e("updateInfoOnProgress onBindViewHolder:"+downloadMediaInfo.getProgress());
			}else{
				holder.circleView.setVisibility(View.GONE);
				holder.circleView.setProgress(0);
				holder.download_img.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
				holder.download_img.setClickable(true);
				holder.des.setText("");
			}

			// The handout state is read from SharedPreferences under the live_file key. Empty or
			// tm_download shows the download icon, tm_downloadding shows the busy icon, and
			// tm_download_complete shows the done icon and makes taps do nothing.
			if (!TextUtils.isEmpty(live_file)){
				holder.tm_img.setVisibility(View.VISIBLE);
				String handoutState = SharedpUtil.getString(live_file,"");
				if (TextUtils.isEmpty(handoutState) || "tm_download".equals(handoutState)){
					holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_download));

				}else if ("tm_downloadding".equals(handoutState)){
					holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_downloading));

				}else if ("tm_download_complete".equals(handoutState)){
					isDownloadComplete = true;
					holder.tm_img.setImageDrawable(getResources().getDrawable(R.drawable.tm_download_complete));
				}
			}else{
				holder.tm_img.setVisibility(View.GONE);
			}

			// The exam icon shows only for a paper_id above 0; a missing paper_id reads as 0.
			if (paper_id>0){
				holder.do_the_title_img.setVisibility(View.VISIBLE);
			}else{
				holder.do_the_title_img.setVisibility(View.GONE);
			}

			// In download mode only the download controls show; otherwise only the exam and
			// handout controls show.
			if(isDownload){
				holder.do_the_title_layout.setVisibility(View.GONE);
				holder.download_layout.setVisibility(View.VISIBLE);
			}else{
				holder.do_the_title_layout.setVisibility(View.VISIBLE);
				holder.download_layout.setVisibility(View.GONE);
			}

			// A final copy so the click listener below can read the value.
			final boolean finalIsDownloadComplete = isDownloadComplete;
			holder.tm_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!finalIsDownloadComplete){

						long nowTime = System.currentTimeMillis();
						// Uses the same 2000 ms guard as row taps, but only a row tap updates
						// oldTime, so this blocks handout taps only just after the same row's body
						// was tapped. A tap on row 3 at t followed by the handout at t+1500 is
						// ignored; at t+2500 it proceeds.
						if (currentVidItemPosition == position && nowTime-oldTime<=2000){
							return;
						}
						showLoading();
						String urlName = CsUtil.getUrlName(live_file);
						try {
							// Saves the handout in the download directory under the name taken
							// from its URL. An exception thrown while starting the request shows
							// "未获取到讲义".
							OkUtil.downloadAsyn(HttpUrl.photo(live_file), FileUtils.getDownloadFubaDir(), urlName, new OkUtil.ResultCallback<String>() {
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
						}catch (Exception e){
							ToastUtil.showToastN( "未获取到讲义");
						}
					}
				}
			});

			holder.do_the_title_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long nowTime = System.currentTimeMillis();

					if (currentVidItemPosition == position && nowTime-oldTime<=2000){
						return;
					}
					// The exam screen receives JSON text holding the paper id as a string.
					JSONObject json = new JSONObject();
					try {
						json.put("id",paper_id+"");
					} catch (JSONException e) {
					}
					startActivity(new Intent(VideoSts2Activity.this,ExamStartActivity.class).putExtra("object",json.toString()));
				}
			});

			holder.download_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long nowTime = System.currentTimeMillis();

					if (downloadManager == null){
						ToastUtil.showToastN(CsUtil.getString(R.string.download_error));
						return;
					}
					if (currentVidItemPosition == position && nowTime-oldTime<=2000){
						return;
					}

					// Taps act only in download mode. An item with no record is prepared, which
					// opens the quality chooser, and the row is labelled as waiting.
					if (isDownload){
						if (infos.size()>0 && infos.containsKey(vid)){
							AliyunDownloadMediaInfo downloadMediaInfo = infos.get(vid);
							CsUtil.e("addDownloadMediaInfo:containsKey:"+vid+" "+downloadMediaInfo.getStatus());
							if (downloadMediaInfo!=null && downloadMediaInfo.getStatus()!=null){
								// For a known item: Error prepares it again and reopens the
								// chooser, Stop resumes it, and Wait or any other state stops it.
								if (downloadMediaInfo.getStatus()== AliyunDownloadMediaInfo.Status.Error){
									CsUtil.e("重新下载");
									downloadManager.prepareDownloadMedia(getVideoSts(vid,""));
								}else if (downloadMediaInfo.getStatus()== AliyunDownloadMediaInfo.Status.Stop){
									CsUtil.e("继续下载");
									if (!isIng ){
										ingPosition = position;
									}
									downloadManager.startDownloadMedia(downloadMediaInfo);
									adapter.notifyItemChanged(position);
								}else if (downloadMediaInfo.getStatus()== AliyunDownloadMediaInfo.Status.Wait){
									downloadManager.stopDownloadMedia(downloadMediaInfo);
									adapter.notifyItemChanged(position);
								}else{
									CsUtil.e("停止下载:"+downloadMediaInfo.getStatus());
									downloadManager.stopDownloadMedia(downloadMediaInfo);
								}
							}
						}else{
							//开始下载
							downloadManager.prepareDownloadMedia(getVideoSts(vid,""));
							holder.des.setText(CsUtil.getString(R.string.download_wait));
						}
					}
				}
			});

			holder.itemClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The current video's position is saved before the 2000 ms guard, so even an
					// ignored tap records it.
					int currentPosition = mAliyunVodPlayerView.getCurrentPosition();
					if (currentPosition>0){
						SharedpUtil.putInt(currentVid, currentPosition);
					}
					long nowTime = System.currentTimeMillis();
					if (currentVidItemPosition == position && nowTime-oldTime<=2000){
						return;
					}
					// Only an accepted row tap updates the guard's time and row.
					oldTime = nowTime;
					currentVidItemPosition = position;
					currentTitle = videoInfo.optString("name");
					currentFile = videoInfo.optString("live_file");
					currentPager = videoInfo.optInt("paper_id");
					isLocal = false;
					changePlaySource(position);
				}
			});
		}

	}

	public class MyRecycleHolder extends RecyclerView.ViewHolder {

		LinearLayout itemClick;
		ImageView tm_img,do_the_title_img,download_img;
		TextView name;
		TextView des;
		MyCircleView circleView;
		PercentRelativeLayout do_the_title_layout,download_layout;
		/**
		 * The view type is always 0, and every row uses item_video_list1.
		 */
		public MyRecycleHolder(int itemsViewType, View itemView) {
			super(itemView);
			getholder(itemsViewType, itemView);
		}

		public void getholder(int itemsViewType, View itemView) {
			itemClick = itemView.findViewById(R.id.itemClick);
			circleView = itemView.findViewById(R.id.circle);

			// Starts the ring at zero so a fresh row shows no leftover progress before its first
			// bind.
			circleView.setProgress(0);
			name = itemView.findViewById(R.id.video_text);
			des = itemView.findViewById(R.id.video_des);
			tm_img = itemView.findViewById(R.id.tm_img);
			do_the_title_img = itemView.findViewById(R.id.do_the_title_img);
			download_img = itemView.findViewById(R.id.download_img);
			do_the_title_layout = itemView.findViewById(R.id.do_the_title_layout);
			download_layout = itemView.findViewById(R.id.download_layout);

		};

	}
}
