/*
 * Runs an exam that is served as a web page in a WebView and keeps a native answer-sheet grid in
 * step with it. The paper id and a key made once per launch are built into the exam URL, and the
 * key is later passed to ExamResultActivity. The page reports back through JavaScript confirm
 * dialogs: a number marks that question as answered in list, which MyAdapter paints green, and
 * "success" opens the result screen. Submitting or leaving calls the page's commit() once isOver
 * is set. Links on the exam host are reloaded with the auth headers in map, and tel: links go to
 * the dialer.
 */
package com.eldero.health.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/example/ExampleDetails")
public class ExamActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    @ViewInject(R.id.webview)
    WebView webview;
    @ViewInject(R.id.exam_submit)
    TextView exam_submit;
    @ViewInject(R.id.exam_miss)
    LinearLayout exam_miss;

    @ViewInject(R.id.exam_result)
    GridView exam_result;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.info_ll)
    LinearLayout info_ll;
    @ViewInject(R.id.info_text)
    TextView info_text;
    @ViewInject(R.id.info_button)
    TextView info_button;

    /**
     * id is the paper id; key is the per-launch key sent with the exam URL; all is the question
     * count; list holds one slot per question, with 1 meaning answered.
     */
    private String id;
    private String key;
    private String name;
    private int all;
    private int cellSize;
    /**
     * When true, the full exam mode: exit text, answer-sheet button and commit-before-leave. When
     * false, a different exam URL is used and leaving just finishes.
     */
    private boolean isRight = true;
    private boolean isOver = false;
    private int[] list;
    MyAdapter adapter = new MyAdapter();
    /**
     * Request headers sent with every load on the exam host.
     */
    Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        id = getIntent().getStringExtra("id");
        // Falls back to the "paper_uuid" string of a "bundle" extra when no "id" extra is given.
        if (id == null) id = getIntent().getBundleExtra("bundle").getString("paper_uuid");
        name = getIntent().getStringExtra("name");
        // A missing or zero "all" extra becomes 20, so list always has at least one slot.
        all = getIntent().getIntExtra("all", 0);
        if (all == 0) {
            all = 20;
        }
        isRight = getIntent().getBooleanExtra("right", true);
        list = new int[all];
        // Build.SERIAL with the current time in milliseconds appended, which gives a different key
        // on each launch.
        key = Build.SERIAL + System.currentTimeMillis();
        String token = SharedpUtil.getString(KeyBean.token, "");
        // The token header is sent only when a non-empty token is stored; the device type and
        // class id headers are always added.
        if (!TextUtils.isEmpty(token)) {
            map.put("XX-Token", token);
        }
        map.put("XX-Device-Type", "android");
        map.put("XX-Class-Id", KeyBean.class_id);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the login prompt hides after returning from LoginActivity
        // once the KeyBean.ls flag is set.
        if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
            info_ll.setVisibility(View.GONE);
        } else {
            info_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears form data, then destroys the WebView after the activity has torn down.
        webview.clearFormData();
        webview.destroy();
    }

    private void initView() {
        // Cell side in pixels for MyRecycleHolder: (display width - 500) / 8; for example, a 1080
        // px width gives 580 / 8 = 72.
        cellSize = getWindowManager().getDefaultDisplay().getWidth();
        cellSize = (cellSize - 500) / 8;

        info_text.setText(CsUtil.getString(R.string.login_info));
        info_button.setText(CsUtil.getString(R.string.dialog_login));
        info_button.setOnClickListener(this);
        if (isRight) {
            titlebar_leftt.setText(CsUtil.getString(R.string.exit));
            titlebar_lefti.setVisibility(View.GONE);
            titlebar_leftt.setVisibility(View.VISIBLE);
            titlebar_right.setOnClickListener(this);
            titlebar_righti.setImageResource(R.mipmap.dtk);
            titlebar_righti.setVisibility(View.VISIBLE);
        }
        titlebar_left.setOnClickListener(this);

        exam_miss.setOnClickListener(this);
        exam_submit.setOnClickListener(this);
        exam_result.setAdapter(adapter);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CsUtil.e("shouldOverrideUrlLoading:" + url);
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView handle "js" scheme URLs itself.
                if (uri.getScheme().equals("js")) {
                    return false;
                }
                if ("tel".equals(uri.getScheme())) {
                    // Takes the text after the last '/'; for "tel:123" there is none, so
                    // lastIndexOf gives -1 and the whole "tel:123" is passed on, which call parses
                    // as the dial Uri.
                    String s = url.substring(url.lastIndexOf("/") + 1);
                    startCall(ExamActivity.this, s);
                    return true;
                } else if (isExamHost(uri)) {
                    webview.loadUrl(url, map);
                    return true;
                } else {
                    webview.loadUrl(url);
                    return true;
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CsUtil.e("onJsAlert: url:" + url + " message:" + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                CsUtil.e("onJsPrompt: url:" + url + " message:" + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // "success" goes to the result screen with the same id and key and closes this
                // one. Any other message is parsed as a question number, and text that is not a
                // number is ignored. result.confirm() with a true return resolves the page's
                // confirm call without showing a native dialog.
                CsUtil.e("onJsConfirm: url:" + url + " message:" + message);
                if ("success".equals(message)) {
                    startActivity(new Intent(ExamActivity.this,
                            ExamResultActivity.class).putExtra("id", id)
                            .putExtra("key", key));
                    finish();
                } else {
                    try {
                        int i = Integer.parseInt(message);
                        change(i);
                    } catch (Exception e) {

                    }
                }
                result.confirm();
                return true;
            }
        });
        // JavaScript must be on, because the page drives progress and submission through confirm()
        // and commit().
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setScrollContainer(false);
    }

    private void initData() {
        titlebar_text.setText(name);
        if (isRight) {
            webview.loadUrl(HttpUrl.getExamH5(id, key), map);
        } else {
            webview.loadUrl(HttpUrl.getExamH52(id, key), map);
        }
    }

    /**
     * Rebuilds the exam URL for the current mode, id and key, and compares only its host. It
     * returns false when that URL has no host.
     */
    private boolean isExamHost(Uri uri) {
        String examUrl = isRight ? HttpUrl.getExamH5(id, key) : HttpUrl.getExamH52(id, key);
        String examHost = Uri.parse(examUrl).getHost();
        return examHost != null && examHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * i is 1-based. With all = 20, "20" sets list[19] and isOver, while "0" or "21" changes
     * nothing and does not refresh the grid.
     */
    private void change(int i) {
        if (i > 0 && i <= list.length) {
            list[i - 1] = 1;
            CsUtil.e("i:" + i + " length:" + list.length);
            if (i == list.length) {
                CsUtil.e("最后一题");
                isOver = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In full mode, once isOver is set, it asks the page to commit(), and the page's "success"
     * confirm then opens the results. Before that, a yes/no dialog is shown; confirming sets
     * isOver and calls exit again, which now commits.
     */
    private void exit(final String info) {
        if (isRight) {
            if (isOver) {
                webview.loadUrl("javascript:commit()");
            } else {
                showYesNo(CsUtil.getString(R.string.yes) + CsUtil.getString(R.string.now) + info + "?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        isOver = true;
                        exit(info);
                    }
                });
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_button:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            // Tapping the answer-sheet panel hides it; titlebar_right below toggles it.
            case R.id.exam_miss:
                if (exam_miss.isShown()) {
                    exam_miss.setVisibility(View.GONE);
                }
                break;
            case R.id.exam_submit:
                exit(CsUtil.getString(R.string.exam_submit));
                break;
            // The left title button submits through exit as well, rather than leaving straight
            // away.
            case R.id.titlebar_left:
                exit(CsUtil.getString(R.string.exam_submit));
                break;
            case R.id.titlebar_right:
                if (exam_miss.isShown()) {
                    exam_miss.setVisibility(View.GONE);
                } else {
                    exam_miss.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * On Android M and later, dialing goes through the runtime permission check; older versions
     * dial at once.
     */
    public static void startCall(Activity activity, String phone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions(activity, phone);
        } else {
            call(activity, phone);
        }
    }

    /**
     * Opens the dialer with phone parsed as a Uri, so phone must carry its own scheme, such as
     * "tel:123". A null number shows a toast instead.
     */
    public static void call(Activity activity, String phone) {
        if (phone != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phone));
            activity.startActivity(intent);
        } else {
            ToastUtil.showToastN("此号码异常");
        }
    }

    /** The number that waits for the call permission (request 0x7f). */
    private static String callPhone;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0x7f with a first result of granted dials, using the number stored in
        // callPhone when the request was made.
        if (requestCode == 0x7f && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call(this, callPhone);
        }
    }

    /**
     * Dials at once if CALL_PHONE is already granted; otherwise it stores the number in callPhone
     * and requests the permission with code 0x7f, so onRequestPermissionsResult can finish the
     * call.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private static void getPermissions(Activity activity, String phone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            if (permissions.size() > 0) {
                callPhone = phone;
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
            } else {
                call(activity, phone);
            }
        }
    }

    /**
     * Grid adapter for the answer sheet, with one cell per question. getView inflates a new cell
     * on every call, and getItem is not used by the cell rendering.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(ExamActivity.this, R.layout.item_result_list, null);
            LinearLayout item = view.findViewById(R.id.itemClick);
            FrameLayout ll = view.findViewById(R.id.result_ll);
            TextView name = view.findViewById(R.id.result_text);
            // Answered questions get a green background with white text; unanswered ones get the
            // dialog background with black text. The label is the 1-based question number.
            if (1 == list[position]) {
                ll.setBackgroundResource(R.color.main_green);
                name.setTextColor(CsUtil.getColor(R.color.main_white));
            } else {
                ll.setBackgroundResource(R.drawable.alivc_dialog_bg);
                name.setTextColor(CsUtil.getColor(R.color.main_black));
            }
            name.setText("" + (position + 1));
            return view;
        }
    }

    /**
     * RecyclerView form of the same answer sheet, with the same colouring and labels; cell sizing
     * comes from MyRecycleHolder.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ExamActivity.this).inflate(
                    R.layout.item_result_list, parent, false);
            return new MyRecycleHolder(viewType, v);
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            if (1 == list[position]) {
                holder.ll.setBackgroundResource(R.color.main_green);
                holder.name.setTextColor(CsUtil.getColor(R.color.main_white));
            } else {
                holder.ll.setBackgroundResource(R.drawable.alivc_dialog_bg);
                holder.name.setTextColor(CsUtil.getColor(R.color.main_black));
            }
            holder.name.setText("" + (position + 1));
        }

        @Override
        public int getItemCount() {
            return list.length;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Holds one answer-sheet cell and sizes its frame to a cellSize square, so cellSize must be
     * computed in initView before any holder is created.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        FrameLayout ll;
        TextView name;

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        public void getholder(int viewType, View itemView) {
            itemClick = itemView.findViewById(R.id.itemClick);
            ll = itemView.findViewById(R.id.result_ll);
            name = itemView.findViewById(R.id.result_text);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellSize, cellSize);
            ll.setLayoutParams(params);
        }
    }
}
