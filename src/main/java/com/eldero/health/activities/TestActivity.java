/*
 * A screen with no layout of its own. Under a loading dialog it posts for the new-user test paper.
 * On success it starts ExamActivity with the paper's id, name and question count, and records the
 * test as taken. Every outcome, including a network error, a failure code, a parse error or data
 * that is not an object, ends in finish, so this activity is only shown for the duration of the
 * request.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新手测试: fetches the new-user test paper and opens the exam with it.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        OkUtil.postAsyn("http://health.example/api/home/paper/test", new HashMap<String, String>(), new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                finish();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("Test:" + response);
                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    String data = ob.optString("data");
                    if (ob.optInt("code") == 1) {
                        Object obj = new JSONTokener(data).nextValue();
                        if (obj instanceof JSONObject) {
                            JSONObject paper = (JSONObject) obj;
                            // "all" carries the paper's number field as an int; it is 0 when the
                            // field is missing.
                            startActivity(new Intent(TestActivity.this, ExamActivity.class)
                                    .putExtra("id", paper.optString("id"))
                                    .putExtra("name", paper.optString("name"))
                                    .putExtra("all", paper.optInt("number")));
                            // The flag is set as soon as the exam is opened, not when it is
                            // completed.
                            SharedpUtil.putBoolean(KeyBean.test, true);
                        }
                    } else if (!TextUtils.isEmpty(m)) {
                        ToastUtil.showToastN(m);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Outside the try, so the screen closes after every reply, including failures.
                finish();
            }
        });
    }
}
