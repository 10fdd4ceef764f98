/*
 * Hosts a five-tab home screen that keeps five fragments in one container and switches between
 * them by hiding and showing, with the visible tab tracked in currentTabIndex. It also fetches a
 * category list, shown as a horizontal strip plus an overflow popup list, and publishes the chosen
 * category through the static typeId and typeName. On creation it copies asset files and sets up
 * the video download manager, stores a bundled address JSON in shared preferences, requests
 * categories, and checks for an app update after a two-second delay. Each resume reads the stored
 * login flag, and a change refreshes the video fragment. Results from child activities drive
 * logout, tab switches and profile name or avatar updates; each update posts to the server and
 * then reloads the profile.
 */
package com.eldero.health.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayerview.utils.Commen;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.fragments.ClassFragment;
import com.eldero.health.fragments.LiveFragment;
import com.eldero.health.fragments.MainFragment;
import com.eldero.health.fragments.MeFragment;
import com.eldero.health.fragments.VideoFragment;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_ll)
    View main_ll;

    /**
     * Tab containers. onClick and onTabClicked map each container's id to a fragment index from 0
     * to 4, in the order memu_ll1 to memu_ll5.
     */
    @ViewInject(R.id.memu_ll1)
    LinearLayout memu_ll1;
    @ViewInject(R.id.memu_1)
    TextView memu_1;
    @ViewInject(R.id.unread_1m)
    TextView unread_1m;
    @ViewInject(R.id.memu_ll2)
    LinearLayout memu_ll2;
    @ViewInject(R.id.memu_2)
    TextView memu_2;
    @ViewInject(R.id.unread_2m)
    TextView unread_2m;

    @ViewInject(R.id.memu_ll3)
    LinearLayout memu_ll3;
    @ViewInject(R.id.memu_3)
    TextView memu_3;
    @ViewInject(R.id.unread_3m)
    TextView unread_3m;

    @ViewInject(R.id.memu_ll4)
    LinearLayout memu_ll4;
    @ViewInject(R.id.memu_4)
    TextView memu_4;
    @ViewInject(R.id.unread_4m)
    TextView unread_4m;

    @ViewInject(R.id.memu_ll5)
    LinearLayout memu_ll5;
    @ViewInject(R.id.memu_5)
    TextView memu_5;
    @ViewInject(R.id.unread_5m)
    TextView unread_5m;

    /**
     * Popup panel that holds the overflow category list. While it is shown, the next click routed
     * through onClick only hides it.
     */
    @ViewInject(R.id.main_miss)
    LinearLayout main_miss;
    /**
     * Wrapper of the category strip. onTabClicked shows it only on tabs 0 and 1.
     */
    @ViewInject(R.id.main_typell)
    LinearLayout main_typell;
    /**
     * Holds one TextView per category from types, built by addType. A child's position equals its
     * index in types, which showType relies on.
     */
    @ViewInject(R.id.main_types)
    LinearLayout main_types;
    /**
     * Label for the category picked from the overflow list. Its tag holds that category's id,
     * which showType(-1) reads back. It stays hidden unless at least one public category arrives.
     */
    @ViewInject(R.id.main_type)
    TextView main_type;
    @ViewInject(R.id.main_others)
    ListView main_others;

    /**
     * Pull-to-refresh wrapper. Its listener is set in initView, with load-more turned off.
     */
    @ViewInject(R.id.main_smart)
    SmartRefreshLayout main_smart;
    /**
     * Update download progress bar. It is made visible only once progress callbacks arrive and is
     * hidden on a successful download.
     */
    @ViewInject(R.id.menu_update)
    ProgressBar menu_update;

    /**
     * Tab labels in the same order as fragments, so one index selects both the label and its
     * fragment.
     */
    private TextView[] mTabs;
    /**
     * index is the tab asked for by the latest onTabClicked that got past the login check.
     * typeWidth is a third of the screen width minus 5 pixels and is used as each strip label's
     * minimum width.
     */
    private int index, typeWidth;
    /**
     * Index of the visible fragment. It starts at 0 to match the initial transaction, which shows
     * only mainFragment.
     */
    private int currentTabIndex;

    /**
     * Categories whose is_public is not 1, shown inline in the strip.
     */
    public ArrayList<JSONObject> types = new ArrayList<>();
    /**
     * Categories with is_public equal to 1, listed in the overflow popup through adapter.
     */
    public ArrayList<JSONObject> others = new ArrayList<>();
    /**
     * Currently selected category. These are public and static, so they can be read without an
     * activity instance. They stay empty until showType first selects something after the category
     * list loads.
     */
    public static String typeId = "", typeName = "";
    OtherAdapter adapter = new OtherAdapter();
    /**
     * Empty until onCreate fills it. The order must match mTabs and the id-to-index mapping in
     * onTabClicked.
     */
    private Fragment[] fragments = new Fragment[0];
    private MainFragment mainFragment;
    private VideoFragment videoFragment;
    private LiveFragment liveFragment;
    private ClassFragment classFragment;
    private MeFragment meFragment;

    /**
     * Whether the test prompt has been offered. It is loaded from preferences and set to true the
     * first time initData shows the prompt, so the prompt appears at most once per activity
     * instance.
     */
    boolean test;
    /**
     * Login flag seen at the previous onResume. Because it starts false, a user who is already
     * logged in triggers refreshUI on the first resume.
     */
    private boolean oldLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection has to follow setContentView so the annotated fields resolve to views in this
        // layout; initView uses them right after.
        ViewUtils.inject(this);
        PgyCrashManager.register(this);

        initView();

        mainFragment = new MainFragment();
        videoFragment = new VideoFragment();
        liveFragment = new LiveFragment();
        classFragment = new ClassFragment();
        meFragment = new MeFragment();

        fragments = new Fragment[]{mainFragment, videoFragment, liveFragment, classFragment, meFragment};
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // All five fragments are added once and later toggled with hide and show, so each one
        // stays in the fragment manager across tab switches instead of being recreated.
        tran.add(R.id.main_frame, mainFragment).add(R.id.main_frame, videoFragment)
                .add(R.id.main_frame, liveFragment).add(R.id.main_frame, classFragment)
                .add(R.id.main_frame, meFragment);
        tran.show(mainFragment)
                .hide(videoFragment).hide(liveFragment).hide(classFragment)
                .hide(meFragment).commit();


        CsUtil.setDrawableEvery(R.mipmap.xiala, main_type, 5);
        main_type.setOnClickListener(this);
        main_miss.setOnClickListener(this);

        // The address file is read on the calling thread before the category request is sent.
        initJsonAddress();
        initData();

        test = SharedpUtil.getBoolean(KeyBean.test, false);
        // The update check is posted to a view's queue and runs two seconds after creation.
        // Pull-to-refresh runs it again.
        memu_1.postDelayed(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, 2000);
    }

    /**
     * Registers an update check that is not forced, offers no retry and deletes old downloaded
     * packages. When an update exists the user must confirm before the download starts, and a
     * finished download is handed straight to installation.
     */
    private void check() {
        new PgyUpdateManager.Builder().setForced(false).setUserCanRetry(false).setDeleteHistroyApk(true)
                .setDownloadFileListener(new DownloadFileListener() {
                    // 下载进度监听回调
                    @Override
                    public void onProgressUpdate(final Integer... args) {
                        CsUtil.e("下载进度" + args[0]);
                        if (menu_update != null) {
                            // Progress is applied only while it is below the bar's maximum. A
                            // final value at or above max leaves the bar at its last value until
                            // downloadSuccessful hides it.
                            if (args[0] < menu_update.getMax()) {
                                menu_update.setVisibility(View.VISIBLE);
                                menu_update.setProgress(args[0]);
                            }
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        CsUtil.e("下载失败");
                    }

                    @Override
                    public void downloadSuccessful(Uri uri) {
                        CsUtil.e("下载成功");
                        menu_update.setVisibility(View.GONE);
                        PgyUpdateManager.installApk(uri);
                    }
                })
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        CsUtil.e("当前已是最新版本");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        CsUtil.e("发现新版本");
                        // Only the confirm button starts the download. The cancel button gets a
                        // null listener.
                        showAlertDialog("", "发现新版本", "点击更新", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
                            }
                        }, null);
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                        CsUtil.e("版本:" + e.getMessage());
                    }
                })
                .register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart request runs on every resume whatever the login state. refreshUI runs only when
        // the flag flips, for example from false to true after returning from login, and then
        // oldLogin takes the new value.
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        initCount(login);
        if (login != oldLogin) {
            refreshUI();
            oldLogin = login;
        }
    }

    /**
     * Posts to the cart endpoint with no parameters. Apart from error toasts, the only reaction in
     * the shown handling is that server code 10001 calls logout, and only when the login flag
     * passed in was true.
     */
    private void initCount(final boolean login) {
        Map<String, String> params = new HashMap<>();
        OkUtil.postAsyn("http://health-api.example/api/home/shop/cart", params, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String da = json.optString("data");

                    switch (json.optInt("code")) {
                        case 1:
                            // The data field is read as a string and parsed again with
                            // JSONTokener, which yields either an object or an array depending on
                            // its first character.
                            Object value = new JSONTokener(da).nextValue();
                            if (value instanceof JSONObject) {
                                JSONObject obj = (JSONObject) value;
                            } else if (value instanceof JSONArray) {
                                JSONArray arr = (JSONArray) value;

                            }

                            break;
                        case 10001:
                            if (login)
                                logout();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private DownloadDataProvider downloadDataProvider;
    private AliyunDownloadManager downloadManager;

    private void initView() {
        // The asset copy reports back through a callback, so downloadManager and
        // downloadDataProvider stay null until onSuccess runs. A failure leaves them unset.
        Commen.getInstance(getApplicationContext()).copyAssetsToSD("encrypt", "aliyun").setFileOperateCallback(new Commen.FileOperateCallback() {
            @Override
            public void onSuccess() {
                //配置下载配置
                AliyunDownloadConfig config = new AliyunDownloadConfig();
                config.setSecretImagePath(Environment.getExternalStorageDirectory().
                        getAbsolutePath() + "/aliyun/encryptedApp.dat");
                //配置保存路径
                File outPath = new File(Environment.getExternalStorageDirectory().
                        getAbsolutePath() + "/test_save/");
                // mkdir creates only the last directory level, and its result is not checked
                // before the path is handed to the config.
                if (!outPath.exists()) {
                    outPath.mkdir();
                }
                config.setDownloadDir(outPath.getAbsolutePath());
                // Limits the download manager to one download at a time.
                config.setMaxNums(1);//同时下载的个数
                downloadManager = AliyunDownloadManager.getInstance(getApplicationContext());
                downloadManager.setDownloadConfig(config);
                downloadDataProvider = DownloadDataProvider.getSingleton(getApplicationContext());
                //配置刷新sts回调
                downloadManager.setRefreshStsCallback(new MyRefreshStsCallback());

                // Downloads still marked as in progress are stopped here, so none of them
                // continues once this screen has set up the manager.
                List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfos = downloadManager.getDownloadingMedias();
                downloadManager.stopDownloadMedias(aliyunDownloadMediaInfos);
            }

            @Override
            public void onFailed(String error) {
            }
        });

        // For example, on a 1080-pixel-wide display typeWidth = 1080 / 3 - 5 = 355, so about three
        // labels fit across the strip before it needs more room.
        typeWidth = getWindowManager().getDefaultDisplay().getWidth();
        typeWidth = typeWidth / 3 - 5;

        setStatuTop(main_ll);
        setStatuDark(this, true);

        mTabs = new TextView[5];
        mTabs[0] = memu_1;
        mTabs[1] = memu_2;
        mTabs[2] = memu_3;
        mTabs[3] = memu_4;
        mTabs[4] = memu_5;
        // Tab 0 starts selected to match currentTabIndex = 0.
        mTabs[0].setSelected(true);

        memu_ll1.setOnClickListener(this);
        memu_ll2.setOnClickListener(this);
        memu_ll3.setOnClickListener(this);
        memu_ll4.setOnClickListener(this);
        memu_ll5.setOnClickListener(this);

        main_smart.setEnableHeaderTranslationContent(false);
        // A pull re-runs the update check and the visible fragment's onResume. The header is then
        // closed after 2000 ms, whether or not anything has finished.
        main_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                check();
                fragments[currentTabIndex].onResume();
                main_smart.finishRefresh(2000);
            }
        });
        main_smart.setEnableRefresh(true);
        main_smart.setEnableLoadmore(false);

        main_others.setAdapter(adapter);
    }

    /**
     * Only the video fragment is refreshed. This runs on login changes and after every category
     * selection in showType, so it runs after typeId has been updated.
     */
    private void refreshUI() {
        videoFragment.refresh();
    }

    /**
     * Splits the server's category array. Entries with is_public 1 go to others and make main_type
     * visible; all other entries go to types. main_type is hidden first, so it stays hidden when
     * no public category exists. Entries that are not JSON objects are logged and skipped.
     */
    private void initType(JSONArray jsonArray) {
        main_type.setVisibility(View.GONE);
        types.clear();
        others.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.optInt("is_public") == 1) {
                    CsUtil.e("is_public:" + obj.optString("type_name"));
                    main_type.setVisibility(View.VISIBLE);
                    others.add(obj);
                } else {
                    types.add(obj);
                }
            } catch (JSONException e) {
                CsUtil.e("initType:" + e.getMessage());
            }

        }
        addViewAll();
    }

    /**
     * Rebuilds the strip from types, updates the overflow list and selects the first inline
     * category. If types is empty, showType(0) finds no children, and typeId and typeName keep
     * their previous values.
     */
    public void addViewAll() {
        main_types.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            addType(types.get(i), i);
        }

        adapter.notifyDataSetChanged();

        showType(0);
    }

    /**
     * A non-negative index selects that strip child; -1 selects main_type. Example: showType(2)
     * with four children enlarges child 2, copies its tag and text into typeId and typeName, and
     * styles the others and main_type as normal. showType(-1) leaves every child normal and takes
     * the values from main_type, whose tag and text showOther has just set.
     */
    private void showType(int index) {
        for (int i = 0; i < main_types.getChildCount(); i++) {
            // Every child is a TextView created by addType, whose tag is the category id as a
            // String.
            TextView text = (TextView) main_types.getChildAt(i);
            if (index == i) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_bigsize));
                text.setTextColor(CsUtil.getColor(R.color.main_button));
                typeId = (String) text.getTag();
                typeName = text.getText().toString();
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
                text.setTextColor(CsUtil.getColor(R.color.main_black));
            }
        }

        if (index < 0) {
            typeId = (String) main_type.getTag();
            typeName = main_type.getText().toString();
            main_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_bigsize));
            main_type.setTextColor(CsUtil.getColor(R.color.main_button));
        } else {
            main_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
            main_type.setTextColor(CsUtil.getColor(R.color.main_black));
        }

        refreshUI();
    }

    private void addType(final JSONObject obj, final int index) {
        TextView text = new TextView(this);
        text.setMinWidth(typeWidth);
        text.setPadding(10, 0, 0, 0);
        text.setGravity(Gravity.CENTER);
        text.setText(obj.optString("type_name"));
        // The id is stored as a String tag, which showType casts back when the label is selected.
        text.setTag(obj.optString("id"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
        text.setTextColor(CsUtil.getColor(R.color.main_black));

        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position still matches the child order, because addViewAll removes
                // all views and then adds them in list order.
                showType(index);
            }
        });

        main_types.addView(text);
    }

    /**
     * Copies the chosen overflow category into main_type and then selects it with -1, so showType
     * reads typeId and typeName from main_type rather than from the strip.
     */
    private void showOther(JSONObject obj) {
        main_type.setText(obj.optString("type_name"));
        main_type.setTag(obj.optString("id"));
        showType(-1);
    }

    @Override
    public void onClick(View view) {
        // While the popup is visible, the first click on any view handled here only closes it and
        // that click's own action is dropped. A click on main_miss itself therefore just closes
        // it.
        if (main_miss.isShown()) {
            main_miss.setVisibility(View.GONE);
            return;
        }

        switch (view.getId()) {
            case R.id.memu_ll1:
            case R.id.memu_ll2:
            case R.id.memu_ll3:
            case R.id.memu_ll4:
            case R.id.memu_ll5:
                onTabClicked(view);
                break;
            case R.id.main_type:
                main_miss.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is examined, not requestCode, so any child activity returning one
        // of these codes triggers the matching action.
        if (resultCode == 1235) {
            logout();
        } else if (resultCode == 1236) {
            // Switches to the first tab only when another tab is visible.
            if (currentTabIndex != 0) {
                onTabClicked(memu_ll1);
            }
        } else if (resultCode == 1237) {
            // Requires a result Intent carrying a "text" extra. That text is submitted as the new
            // name with no image.
            String name = data.getStringExtra("text");
            setInfo(name, "");
        } else if (resultCode == 3001) {
            CsUtil.e("onActivityResult:" + CSPhotoActivity.selectList.size());
            // Only the first selected photo path is uploaded.
            if (CSPhotoActivity.selectList.size() > 0) {
                upload(CSPhotoActivity.selectList.get(0));
            }
        } else if (resultCode == 1222) {
            showClass();
        }
    }

    /**
     * Sends only the fields that are non-empty. setInfo(name, "") changes the name alone, and the
     * setInfo("", url) call from upload changes only the image. On code 1 the profile is reloaded
     * through getInfo; otherwise the server's msg is shown if it is present.
     */
    private void setInfo(String name, String img) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(name))
            params.put("name", name);

        if (!TextUtils.isEmpty(img))
            params.put("img", img);
        OkUtil.postAsyn("http://health-api.example/api/home/users/set", params, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String jsonString) {
                closeDialog();
                CsUtil.e("SetInfo: " + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String msg = json.optString("msg");

                    switch (json.optInt("code")) {
                        case 1:
                            getInfo();
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Posts the file as multipart field "file" together with filetype=image. On code 1 the
     * returned data string becomes the img argument of setInfo, chaining upload, then setInfo,
     * then getInfo. An IOException while building the request shows an error toast.
     */
    public void upload(final String filePath) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "image");
        try {
            OkUtil.postAsyn("http://health-api.example/home/app_pay/upload", new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    CsUtil.e("上传图片" + e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String jsonString) {
                    closeDialog();
                    CsUtil.e("上传图片" + jsonString);
                    // An empty response body does nothing beyond closing the dialog.
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            String msg = json.optString("msg");
                            String da = json.optString("data");
                            if (json.optInt("code") == 1) {
                                setInfo("", da);
                            } else {
                                ToastUtil.showToastN(msg);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }
                }
            }, new File(filePath), "file", params);
        } catch (IOException e) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    /**
     * Loads the profile and stores name and img in shared preferences before calling
     * meFragment.onResume. Only an object payload is stored; any other data shape is ignored
     * without a message.
     */
    private void getInfo() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        OkUtil.postAsyn("http://health-api.example/api/home/users/index", params, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String jsonString) {
                closeDialog();
                CsUtil.e("GetInfo:" + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String msg = json.optString("msg");
                    String da = json.optString("data");

                    switch (json.optInt("code")) {
                        case 1:
                            Object value = new JSONTokener(da).nextValue();
                            if (value instanceof JSONObject) {
                                JSONObject obj = (JSONObject) value;
                                SharedpUtil.putString(KeyBean.name, obj.optString("name"));
                                SharedpUtil.putString(KeyBean.img, obj.optString("img"));

                                meFragment.onResume();
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                            break;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Public tab-switch entry points for code outside this class. Each goes through onTabClicked,
     * so the login rule and strip visibility apply the same way as for a tap.
     */
    public void showVideo() {
        onTabClicked(memu_ll2);
    }

    public void showLive() {
        onTabClicked(memu_ll3);
    }

    public void showClass() {
        onTabClicked(memu_ll4);
    }

    /**
     * Maps the container id to an index. Tab 4 requires the login flag; without it LoginActivity
     * opens for result 1234 and nothing else changes. A view with another id keeps the previous
     * index. The switch is committed allowing state loss, so a switch made after state is saved,
     * for example from onActivityResult, does not throw.
     */
    public void onTabClicked(View view) {
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        switch (view.getId()) {
            case R.id.memu_ll1:
                index = 0;
                break;
            case R.id.memu_ll2:
                index = 1;
                break;
            case R.id.memu_ll3:
                index = 2;
                break;
            case R.id.memu_ll4:
                index = 3;
                break;
            case R.id.memu_ll5:
                if (!login) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1234);
                    return;
                }
                index = 4;
                break;
        }

        // The transaction is skipped when the tab is already visible, but the selection flags and
        // the fragment's onResume still run, so tapping the current tab refreshes it.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            trx.show(fragments[index]);
            trx.commitAllowingStateLoss();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;

        // The category strip applies only to tabs 0 and 1, matching the fragments that use typeId.
        if (index == 1 || index == 0) {
            main_typell.setVisibility(View.VISIBLE);
        } else {
            main_typell.setVisibility(View.GONE);
        }
        fragments[currentTabIndex].onResume();
    }

    /**
     * Reads the bundled address_utf.json line by line, joining lines without their breaks, and
     * stores the text under KeyBean.add. On an IOException the stack trace is printed and whatever
     * was read before, possibly nothing, is stored anyway.
     */
    private void initJsonAddress() {
        StringBuilder jsonStr = new StringBuilder();
        AssetManager assetManager = getAssets();
        BufferedReader bf;
        try {
            InputStream inputStream = assetManager.open("address_utf.json");
            bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bf.readLine()) != null) {
                jsonStr.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String add = jsonStr.toString();
        SharedpUtil.putString(KeyBean.add, add);
    }

    /**
     * Requests the category list, and array data on code 1 goes to initType. After the response is
     * handled, or after a network error, the test prompt is offered once if the user is not logged
     * in. It opens TestActivity for result 1234.
     */
    private void initData() {
        showLoading();
        Map<String, String> params = new HashMap<>();

        OkUtil.postAsyn("http://health-api.example/api/home/public/get_type", params, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                if (!SharedpUtil.getBoolean(KeyBean.ls, false) && !test) {
                    test = true;
                    showTextCenter(CsUtil.getString(R.string.main_test),
                            CsUtil.getString(R.string.main_test_start), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                    Intent intent = new Intent(MainActivity.this, TestActivity.class);
                                    startActivityForResult(intent, 1234);
                                }
                            });
                }
            }

            @Override
            public void onResponse(String jsonString) {
                closeDialog();
                CsUtil.e("MainTitle: " + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String msg = json.optString("msg");
                    String da = json.optString("data");

                    switch (json.optInt("code")) {
                        case 1:
                            Object value = new JSONTokener(da).nextValue();
                            if (value instanceof JSONObject) {

                            } else if (value instanceof JSONArray) {
                                // Only array data builds the category UI. The strip and the
                                // overflow list keep their previous content for any other shape.
                                initType((JSONArray) value);
                            } else {
                                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                // test is set before the prompt is shown, so a later response or error cannot show
                // it a second time.
                if (!SharedpUtil.getBoolean(KeyBean.ls, false) && !test) {
                    test = true;
                    showTextCenter(CsUtil.getString(R.string.main_test),
                            CsUtil.getString(R.string.main_test_start), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                    Intent intent = new Intent(MainActivity.this, TestActivity.class);
                                    startActivityForResult(intent, 1234);
                                }
                            });
                }
            }
        });
    }

    /**
     * Moves to tab 0 if the last requested tab was another one. It then resets the four stored
     * time counters to "0", clears stored user info by passing an empty object to
     * LoginActivity.initMyInfo, and replaces this activity with LogoActivity.
     */
    public void logout() {
        if (index != 0) {
            onTabClicked(memu_ll1);
        }
        SharedpUtil.putString(KeyBean.time_all, "0");
        SharedpUtil.putString(KeyBean.time_video, "0");
        SharedpUtil.putString(KeyBean.time_live, "0");
        SharedpUtil.putString(KeyBean.time_count, "0");
        LoginActivity.initMyInfo(new JSONObject(), true);

        startActivity(new Intent(this, LogoActivity.class));
        finish();
    }

    /**
     * Backs the overflow ListView with others. A click on a row closes the popup and selects that
     * row's category through showOther.
     */
    public class OtherAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return others.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each call
            // builds a fresh row.
            view = View.inflate(MainActivity.this, R.layout.item_list_text, null);
            TextView item_text = view.findViewById(R.id.item_text);

            final JSONObject obj = others.get(i);
            item_text.setGravity(Gravity.CENTER_VERTICAL);
            item_text.setText(obj.optString("type_name"));
            item_text.setTag(obj.optString("id"));
            item_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
            item_text.setTextColor(CsUtil.getColor(R.color.main_black));

            item_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_miss.setVisibility(View.GONE);
                    showOther(obj);
                }
            });

            return view;
        }

    }

    Map<String, AliyunDownloadMediaInfo> s1 = new HashMap<>();

    /**
     * Answers the download manager's request for new playback credentials by echoing the vid,
     * quality and title it was given. It is registered in initView after the asset copy succeeds.
     */
    private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {
        @Override
        public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
            CsUtil.e("refreshSts , vid = " + vid);
            AliyunVidSts aliyunVidSts = new AliyunVidSts();
            aliyunVidSts.setVid(vid);
            aliyunVidSts.setAcId(null);
            aliyunVidSts.setAkSceret(null);
            aliyunVidSts.setSecurityToken(null);
            aliyunVidSts.setQuality(quality);
            aliyunVidSts.setTitle(title);
            return aliyunVidSts;
        }
    }
}
