// Stand-in for the old WeChat SDK's WXAPIFactory: a sign-in and pay service with no WeChat app behind it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    /** Extras of the intent by which the WeChat app answers: the request's type, the result, the auth code. */
    public static final String COMMAND_TYPE = "_wxapi_command_type";
    public static final String ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String ERR_STR = "_wxapi_baseresp_errstr";
    public static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
    /** The type of a pay answer. */
    public static final int TYPE_PAY = 5;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            /** There is no WeChat app here to take the request. */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra(COMMAND_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(AUTH_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(ERR_STR);
                if (type == TYPE_PAY) {
                    // nothing is paid through this stand-in
                    resp.errCode = BaseResp.ErrCode.ERR_COMM;
                    resp.errStr = "unpaid";
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
