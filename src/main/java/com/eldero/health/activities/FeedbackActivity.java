/*
 * Collects free-text feedback and posts it to the server. Submit shows a loading dialog, rejects
 * empty text locally and otherwise sends the content as the only parameter; every path closes the
 * dialog again, and the screen finishes only when the server reports code 1.
 */
package com.eldero.health.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.fankui_content)
    EditText fankui_content;
    @ViewInject(R.id.fankui_submit)
    TextView fankui_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_fankui));
        titlebar_left.setOnClickListener(this);
        fankui_submit.setOnClickListener(this);

        fankui_content.setHint(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.set_fankuides));
        // A text watcher bound to this field is attached so it runs on each edit of the content.
        fankui_content.addTextChangedListener(new EmojiTextWatcher(fankui_content));
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click, whether it leads to finishing or
        // submitting.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.fankui_submit:
                submit();
                break;
            default:
                break;
        }
    }

    public void submit() {
        // The loading dialog is shown before validation, so each early exit below has to close it.
        showLoading();

        String content = fankui_content.getText().toString();
        // Empty text never reaches the network; the toast repeats the same prompt that the field's
        // hint shows.
        if (TextUtils.isEmpty(content)) {
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.set_fankuides));
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("content", content);

        // Asynchronous; the dialog stays up until onError or onResponse runs.
        OkUtil.postAsyn("http://health.example/api/home/users/feedback", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("Feedback:" + response);

                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    // The server message is shown whatever the code, so a failure message appears
                    // while the screen stays open for another attempt.
                    if (!TextUtils.isEmpty(m)) {
                        ToastUtil.showToastN(m);
                    }
                    int code = ob.optInt("code");
                    // Only code 1 closes the screen; any other code keeps the typed text in place.
                    if (code == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A response that does not parse as a JSON object shows a generic service
                    // error; the dialog was already closed above.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
}
