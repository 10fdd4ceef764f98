/*
 * Shows the summary of an exam paper before it is taken. The paper arrives as a JSON string in the
 * intent and supplies the id for a start request, whose answer becomes bean; showView renders the
 * title and question counts from bean, falling back to the intent copy when the fetched one has no
 * name. The submit button hands the paper id, a stored user id, MainActivity.typeId and the summed
 * question count to an ARouter route, then closes this screen.
 */
package com.eldero.health.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 试卷
 */
public class ExamStartActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.info_ll)
    LinearLayout info_ll;
    @ViewInject(R.id.info_text)
    TextView info_text;
    @ViewInject(R.id.info_button)
    TextView info_button;

    @ViewInject(R.id.list_ll)
    LinearLayout list_ll;
    @ViewInject(R.id.exam_info)
    TextView exam_info;
    @ViewInject(R.id.exam_submit)
    TextView exam_submit;

    /**
     * oldBean is parsed from the intent and not reassigned; bean holds the server copy once the
     * start request answers and is null before that.
     */
    JSONObject oldBean;
    JSONObject bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examstart);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        String json = getIntent().getStringExtra("object");
        try {
            // A null extra becomes an empty string, which fails to parse, so oldBean stays null
            // and the check below closes the screen.
            this.oldBean = new JSONObject(json == null ? "" : json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The paper id is required for the start request, so an absent or empty id ends the
        // activity before views are set up.
        if (oldBean == null || TextUtils.isEmpty(oldBean.optString("id"))) {
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored flag hides the login prompt row when set and shows it otherwise; rechecking
        // on each resume lets a return from the login screen hide it.
        if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
            info_ll.setVisibility(View.GONE);
        } else {
            info_ll.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        info_text.setText(CsUtil.getString(R.string.login_info));
        info_button.setText(CsUtil.getString(R.string.dialog_login));
        info_button.setOnClickListener(this);
        titlebar_left.setOnClickListener(this);
        exam_submit.setOnClickListener(this);
    }

    /**
     * Sum of all question counts; it stays 0 until showView runs, and that 0 is what goes out as
     * all if submit is pressed first.
     */
    int number = 0;

    private void showView() {
        // Covers both a failed fetch, where bean is an empty object, and a response whose paper
        // has no name.
        if (bean == null || TextUtils.isEmpty(bean.optString("name"))) {
            bean = oldBean;
        }

        titlebar_text.setText(bean.optString("name"));

        int choose = bean.optInt("choose_number");
        int check = bean.optInt("check_number");
        int judge = bean.optInt("judge_number");
        int answer = bean.optInt("answer_number");
        int material = bean.optInt("material_number");
        int time = bean.optInt("time_long");

        // Example: counts 10, 5, 5, 2, 1 and time_long 60 produce a text listing each count and 60
        // minutes, and number becomes 10 + 5 + 5 + 2 + 1 = 23.
        String s = CsUtil.getString(R.string.exam_info) + "：" +
                CsUtil.getString(R.string.exam_choose) + choose + "," +
                CsUtil.getString(R.string.exam_check) + check + "," +
                CsUtil.getString(R.string.exam_judge) + judge + "," +
                CsUtil.getString(R.string.exam_answer) + answer + "," +
                CsUtil.getString(R.string.exam_material) + material + "," +
                CsUtil.getString(R.string.exam_time) + time + CsUtil.getString(R.string.minute) + "。";
        number = choose + check + judge + answer + material;
        exam_info.setText(s);
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the soft keyboard from this window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.exam_submit:
                // Lets submit work before the start response arrives by using the intent copy; the
                // second null check returns without navigating.
                if (bean == null) {
                    bean = oldBean;
                }
                if (bean == null) {
                    return;
                }

                // Falls back to "0" when no user id is stored.
                String id = SharedpUtil.getString(KeyBean.id, "0");

                Bundle bundle = new Bundle();
                bundle.putString("Userid", id);
                bundle.putString("paper_uuid", bean.optString("id"));
                bundle.putString("Typeid", MainActivity.typeId);

                ARouter.getInstance()
                        .build("/example/ExampleDetails")
                        .withBundle("bundle", bundle).withString("name", bean.optString("name"))
                        .withInt("all", number).greenChannel().navigation();
                // Closing here means going back from the exam route does not return to this
                // summary.
                finish();

                break;
            case R.id.info_button:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();

        params.put("id", oldBean.optString("id"));

        OkUtil.postAsyn("http://health.example/api/home/paper/start", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("ExamStart:" + response);

                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    String data = ob.optString("data");

                    int code = ob.optInt("code");
                    if (code == 1) {
                        // data is re-parsed as a token; only a JSON object replaces bean, so an
                        // array or other value keeps the earlier state.
                        Object obj = new JSONTokener(data).nextValue();
                        if (obj instanceof JSONObject) {
                            bean = (JSONObject) obj;
                        }
                    } else {
                        if (!TextUtils.isEmpty(m)) {
                            ToastUtil.showToastN(m);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Guarantees showView gets a non-null bean; an empty object then falls back to
                // oldBean there.
                if (bean == null) {
                    bean = new JSONObject();
                }
                showView();
            }
        });
    }
}
