/*
 * Receives the WeChat SDK's payment callback. The activity shows a loading image and passes its
 * launching intent to the SDK, which calls onResp. onResp logs the raw error, maps the response
 * type and error code to a result text and stores a paid flag when the code is ERR_OK. It then
 * shows the text as a toast and finishes.
 */
package com.eldero.health.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        ImageView wxImage = this.findViewById(R.id.wx_image);
        Glide.with(this)
                .load(R.drawable.loading).into(wxImage);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent matched to the payment result now being
        // dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        CsUtil.e("微信支付" + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        CsUtil.e("微信支付" + resp.errStr + " 回复Code:" + resp.errCode);
        // Every branch below overwrites this empty starting value.
        String result = "";
        // 5: pay response
        if (resp.getType() == 5) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The flag is saved before finish, so code that later reads KeyBean.pay sees the
                // payment.
                SharedpUtil.putBoolean(KeyBean.pay, true);
                result = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                result = "支付失败";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = "取消支付";
            } else if (resp.errCode == -3) {
                result = "发送失败";
            } else if (resp.errCode == -4) {
                result = "认证失败";
            } else if (resp.errCode == -5) {
                result = "不支持支付";
            } else {
                result = "支付成功";
            }
        } else {
            result = "支付异常";
        }
        // Only the success text sets result code 1234, which a caller that started this for a
        // result can check; the toast shows either way.
        if ("支付成功".equals(result)) {
            ToastUtil.showToastN(result);
            setResult(1234);
        } else {
            ToastUtil.showToastN(result);
        }
        // The activity finishes on every outcome, so the loading screen never lingers.
        finish();
    }
}
