/*
 * Signs the user in either by mobile number and password or through WeChat; both routes end in the
 * same login method. The WeChat button sends an auth request through IWXAPI. The resulting code
 * comes back as a broadcast with action WX_LOGIN and extra "authCode", and wxReceiver forwards it
 * to the WeChat login endpoint. On a success reply, login stores the user through initMyInfo, sets
 * RESULT_OK and closes. The receiver is registered in onCreate and unregistered in onDestroy, so a
 * code that arrives after the screen is gone is not handled.
 */
package com.eldero.health.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录: mobile and password, or WeChat (WXEntryActivity broadcasts the auth code back here).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * The broadcast must use exactly this action for the auth code to reach wxReceiver.
     */
    private static final String WX_LOGIN = "WXLogin.com.eldero.health";

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.login_mobile)
    EditText login_mobile;
    @ViewInject(R.id.login_password)
    EditText login_password;
    @ViewInject(R.id.login_submit)
    TextView login_submit;
    @ViewInject(R.id.login_wx)
    TextView login_wx;

    private IWXAPI api;

    /**
     * Sends the broadcast's auth code as the "code" parameter of the WeChat login post, reusing
     * the reply handling of password login.
     */
    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Map<String, String> params = new HashMap<>();
            params.put("code", intent.getStringExtra("authCode"));
            login("http://health-api.example/api/home/users/wx_login", params);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        titlebar_text.setText(CsUtil.getString(R.string.dialog_login));
        titlebar_left.setOnClickListener(this);
        login_submit.setOnClickListener(this);
        login_wx.setOnClickListener(this);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        IntentFilter filter = new IntentFilter(WX_LOGIN);
        // The exported flag exists from API 33. With RECEIVER_NOT_EXPORTED, only broadcasts sent
        // from within this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wxReceiver);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.login_submit:
                String mobile = login_mobile.getText().toString().trim();
                // The password is not trimmed, so spaces count as part of it; only the mobile
                // number is trimmed.
                String password = login_password.getText().toString();
                // Fields are checked in order; the first empty one gets a prompt and no request is
                // sent.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.login_mobile));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.login_password));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                login("http://health-api.example/api/home/users/login", params);
                break;
            case R.id.login_wx:
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks WeChat for user-info access. The state value is sent with the
                // request and returned with the result.
                req.scope = "snsapi_userinfo";
                req.state = "login";
                api.sendReq(req);
                break;
            default:
                break;
        }
    }

    private void login(String url, Map<String, String> params) {
        // The loading dialog is closed in both callbacks, so it never stays open after a reply or
        // a failure.
        showLoading();
        OkUtil.postAsyn(url, params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("Login:" + response);
                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    String data = ob.optString("data");
                    if (ob.optInt("code") == 1) {
                        Object obj = new JSONTokener(data).nextValue();
                        // Success with data that is not an object closes the dialog but leaves the
                        // screen open, with no message.
                        if (obj instanceof JSONObject) {
                            initMyInfo((JSONObject) obj, false);
                            // RESULT_OK tells the caller that login succeeded and the user data is
                            // stored.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if (!TextUtils.isEmpty(m)) {
                        ToastUtil.showToastN(m);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /** Stores the user's fields and the login flag; clear empties them (logout). */
    public static void initMyInfo(JSONObject user, boolean clear) {
        // With clear set, an empty object is substituted, so every optString below returns "" and
        // the same writes blank each key. The passed user is then never read.
        if (clear) {
            user = new JSONObject();
        }
        SharedpUtil.putString(KeyBean.id, user.optString("id"));
        SharedpUtil.putString(KeyBean.token, user.optString("token"));
        SharedpUtil.putString(KeyBean.name, user.optString("name"));
        SharedpUtil.putString(KeyBean.nickname, user.optString("nickname"));
        SharedpUtil.putString(KeyBean.mobile, user.optString("mobile"));
        SharedpUtil.putString(KeyBean.img, user.optString("img"));
        SharedpUtil.putString(KeyBean.bind_user, user.optString("bind_user"));
        // The login flag ends up true after a real login and false after a clear.
        SharedpUtil.putBoolean(KeyBean.ls, !clear);
    }
}
