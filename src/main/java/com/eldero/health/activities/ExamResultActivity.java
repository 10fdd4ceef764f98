/*
 * Shows a graded exam result for the id and key passed in the launching intent. On creation it
 * posts them to a result endpoint, fills four counters from the returned summary and stores its
 * question list in the shared array field, which the grid adapter reads for its count and cells.
 * Each cell is coloured by its answer state and opens a detail web page for that question. On
 * resume a stored flag toggles the login prompt, and the first resume that sees the flag set also
 * posts the same id and key once through bang.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The array field is the data source shared by the network callback and both adapter classes, so
 * replacing it and then notifying the adapter is what refreshes the grid.
 */
public class ExamResultActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.info_ll)
    LinearLayout info_ll;
    @ViewInject(R.id.info_text)
    TextView info_text;
    @ViewInject(R.id.info_button)
    TextView info_button;

    @ViewInject(R.id.test_all)
    TextView test_all;
    @ViewInject(R.id.test_o)
    TextView test_o;
    @ViewInject(R.id.test_x)
    TextView test_x;
    @ViewInject(R.id.test_w)
    TextView test_w;

    @ViewInject(R.id.exam_result)
    GridView exam_result;

    /**
     * id and key come from the launching intent and are sent unchanged in both requests; both must
     * be non-empty or the activity closes before any view is set up.
     */
    private String id;
    private String key;
    /**
     * Edge length in pixels of one square grid cell, computed once in initView.
     */
    private int cellSize;

    /**
     * Starts empty so the grid reports zero items until the result request replaces it.
     */
    JSONArray array = new JSONArray();
    MyAdapter adapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examresult);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        id = getIntent().getStringExtra("id");
        key = getIntent().getStringExtra("key");
        // Returning right after finish keeps initView and initData from running with a missing id
        // or key.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        initView();
        initData();
    }

    /**
     * Stays true until the first resume that finds the KeyBean.ls flag set, so bang runs at most
     * once per activity instance; if the flag is false on the first resume, bang waits for a later
     * resume, such as after coming back from the login screen.
     */
    boolean isFirst = true;
    @Override
    protected void onResume() {
        super.onResume();
        // The flag decides the login prompt row: hidden when set, shown otherwise, rechecked on
        // every resume.
        if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
            if (isFirst) {
                isFirst = false;
                bang();
                info_ll.setVisibility(View.GONE);
            } else {
                info_ll.setVisibility(View.GONE);
            }
        } else {
            info_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Integer arithmetic: a 1080-pixel-wide display gives (1080 - 500) / 8 = 72, since 580 / 8
        // truncates from 72.5.
        cellSize = getWindowManager().getDefaultDisplay().getWidth();
        cellSize = (cellSize - 500) / 8;

        info_text.setText(CsUtil.getString(R.string.login_info));
        info_button.setText(CsUtil.getString(R.string.dialog_login));
        info_button.setOnClickListener(this);

        titlebar_text.setText(CsUtil.getString(R.string.exam_result));
        titlebar_leftt.setText(CsUtil.getString(R.string.exit));
        titlebar_lefti.setVisibility(View.GONE);
        titlebar_leftt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        // The adapter is attached before any data arrives; it reads the array field on demand, so
        // later replacements appear after notifyDataSetChanged.
        exam_result.setAdapter(adapter);
    }

    /**
     * Posts the current id and key to a second endpoint; nothing in the response is applied to the
     * screen, a non-1 code only surfaces the server message and unparseable text shows a generic
     * service error.
     */
    private void bang() {
        Map<String, String> params = new HashMap<>();

        params.put("id", id);
        params.put("key", key);

        OkUtil.postAsyn("http://health.example/api/home/topic/anonym_to_user", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("ExamBang:" + response);

                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");

                    int code = ob.optInt("code");
                    // A code of 1 is treated as success and stays silent; other codes show msg
                    // only when it is non-empty.
                    if (code != 1) {
                        if (!TextUtils.isEmpty(m)) {
                            ToastUtil.showToastN(m);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();

        params.put("id", id);
        params.put("key", key);

        // Asynchronous; the counters and grid change only inside onResponse.
        OkUtil.postAsyn("http://health.example/api/home/topic/get_result", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("ExamResult:" + response);

                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    // data is read as a string and re-parsed below, so a value that is not a JSON
                    // object leaves the counters and list unchanged even though the code check
                    // passed.
                    String data = ob.optString("data");

                    int code = ob.optInt("code");
                    if (code == 1) {
                        Object obj = new JSONTokener(data).nextValue();
                        if (obj instanceof JSONObject) {
                            JSONObject paper = (JSONObject) obj;
                            // Missing numeric fields read as 0 through optInt.
                            int number = paper.optInt("number");
                            int answer = paper.optInt("answer");
                            int right = paper.optInt("right_answer");
                            String total = paper.optString("total_score");

                            test_all.setText(total);
                            test_o.setText("" + right);
                            // Derived counts: with number 20, answer 15 and right_answer 12, these
                            // two counters show 15 - 12 = 3 and 20 - 15 = 5.
                            test_x.setText("" + (answer - right));
                            test_w.setText("" + (number - answer));

                            // optJSONArray returns null for a missing or non-array list, which is
                            // replaced by an empty array so getCount keeps working.
                            array = paper.optJSONArray("list");
                            if (array == null) {
                                array = new JSONArray();
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(m)) {
                            ToastUtil.showToastN(m);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                // Runs after every response, parsed or not, so the grid always redraws from
                // whatever array holds at that point.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.info_button:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * RecyclerView form of the grid adapter; it binds cells the same way as MyAdapter and, through
     * MyRecycleHolder, also applies the cellSize edge.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ExamResultActivity.this).inflate(R.layout.item_result_list, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, 0, which onCreateViewHolder passes to the holder as its i
            // argument.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return array.length();
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // The tap handler captures this element; its id becomes the argument for the detail
            // page URL.
            final JSONObject result = array.optJSONObject(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ExamResultActivity.this, WebActivity.class)
                            .putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.exam_detail))
                            .putExtra("webviewurl", HttpUrl.getExamDetail(result.optString("id"))));
                }
            });

            // Three states: an empty answer keeps a neutral background with black text; otherwise
            // is_error of "1" turns the cell red, and any other value turns it green, both with
            // white text.
            if (TextUtils.isEmpty(result.optString("answer"))) {
                holder.ll.setBackgroundResource(R.drawable.alivc_dialog_bg);
                holder.name.setTextColor(CsUtil.getColor(R.color.main_black));
            } else {
                if ("1".equals(result.optString("is_error"))) {    //错
                    holder.ll.setBackgroundResource(R.color.main_red);
                    holder.name.setTextColor(CsUtil.getColor(R.color.main_white));
                } else {
                    holder.ll.setBackgroundResource(R.color.main_green);
                    holder.name.setTextColor(CsUtil.getColor(R.color.main_white));
                }
            }
            // Cells are labelled by one-based position, so the first element shows 1.
            holder.name.setText("" + (position + 1));
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        FrameLayout ll;
        TextView name;

        public MyRecycleHolder(int i, View view) {
            super(view);
            getholder(i, view);
        }

        /**
         * Looks up the three child views once per holder so each bind only sets their content.
         */
        public void getholder(int i, View view) {
            itemClick = view.findViewById(R.id.itemClick);
            ll = view.findViewById(R.id.result_ll);
            name = view.findViewById(R.id.result_text);
            // Every cell is forced to the square cellSize edge computed in initView.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellSize, cellSize);
            ll.setLayoutParams(params);
        }
    }

    /**
     * The adapter attached to the GridView; it reads the same array field as MyRecyclerAdapter.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // getView reads the array by position directly, so getItem and getItemId are not
            // needed to build cells.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call and no size is set on it here, so cells
            // take the layout's own dimensions.
            View view = View.inflate(ExamResultActivity.this, R.layout.item_result_list, null);

            LinearLayout itemClick = view.findViewById(R.id.itemClick);
            FrameLayout ll = view.findViewById(R.id.result_ll);
            TextView name = view.findViewById(R.id.result_text);

            final JSONObject result = array.optJSONObject(position);
            itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ExamResultActivity.this, WebActivity.class)
                            .putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.exam_detail))
                            .putExtra("webviewurl", HttpUrl.getExamDetail(result.optString("id"))));
                }
            });

            // Same three-way colouring as the RecyclerView binder: empty answer neutral, is_error
            // "1" red, otherwise green.
            if (TextUtils.isEmpty(result.optString("answer"))) {
                ll.setBackgroundResource(R.drawable.alivc_dialog_bg);
                name.setTextColor(CsUtil.getColor(R.color.main_black));
            } else {
                if ("1".equals(result.optString("is_error"))) {    //错
                    ll.setBackgroundResource(R.color.main_red);
                    name.setTextColor(CsUtil.getColor(R.color.main_white));
                } else {
                    ll.setBackgroundResource(R.color.main_green);
                    name.setTextColor(CsUtil.getColor(R.color.main_white));
                }
            }
            name.setText("" + (position + 1));

            return view;
        }
    }
}
