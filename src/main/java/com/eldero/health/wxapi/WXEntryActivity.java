/*
 * Receives the WeChat SDK's callbacks after a share or login request. On creation the activity
 * shows a looping loading image, registers the app ID and passes its launching intent to the SDK,
 * which calls back onReq or onResp on this object. onResp shows a toast for share results and
 * sends a successful login's auth code to the rest of the app as a broadcast. It then closes the
 * activity, whatever the response type.
 */
package com.eldero.health.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // Broadcast action carrying the auth code back to the login screen
    private static final String WX_LOGIN = "WXLogin.com.eldero.health";

    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        ImageView wxImage = this.findViewById(R.id.wx_image);
        Glide.with(this)
                .load(R.drawable.loading).into(wxImage);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);

        api.registerApp(WX_APP_ID);


        // The SDK reads the callback data from the intent, so the api instance must be created
        // first.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused for a new callback, storing that intent keeps getIntent in
        // step with the response being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        CsUtil.e("微信发来消息" + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        // 2: send message (share), 1: auth
        if (resp.getType() == 2) {
            // A user cancel shows no toast; any other error code shows the failure text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showToastN("分享成功");
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToastN("分享失败");
            }
        } else if (resp.getType() == 1) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The auth code is only on SendAuth.Resp, so other response classes with this type
                // send nothing.
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    Intent intent = new Intent(WX_LOGIN);
                    // The broadcast is limited to this package, so only this app's receivers for
                    // WX_LOGIN get the auth code.
                    intent.setPackage(getPackageName());
                    intent.putExtra("authCode", code);
                    sendBroadcast(intent);


                }
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToastN("授权失败");
            }
        }
        // Unknown response types also close the activity, so the loading screen never stays open.
        finish();
    }


}
