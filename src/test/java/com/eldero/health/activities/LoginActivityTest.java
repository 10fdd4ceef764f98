/*
 * Covers the login screen: mobile and password login that stores the user in shared preferences, a
 * rejected password that leaves the screen open, and checks on empty fields. It also covers login
 * by WeChat auth code and clearing the stored user with initMyInfo. The submit helper fills both
 * fields on a freshly started screen and clicks submit, so each call begins from an empty
 * activity.
 */
package com.eldero.health.activities;

import android.app.Activity;

import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ScreenTest {

    private LoginActivity submit(String mobile, String password) {
        LoginActivity a = start(LoginActivity.class, null);
        a.login_mobile.setText(mobile);
        a.login_password.setText(password);
        a.login_submit.performClick();
        return a;
    }

    @Test
    public void mobileAndPasswordLogIn() throws Exception {
        final LoginActivity a = submit("13800000001", "123456");
        waitFor(a::isFinishing);
        // Success ends the screen with RESULT_OK and stores the logged-in flag ls, the user id 1,
        // name, mobile and a non-empty token.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(SharedpUtil.getBoolean(KeyBean.ls, false));
        assertEquals("1", SharedpUtil.getString(KeyBean.id, ""));
        assertEquals("张三", SharedpUtil.getString(KeyBean.name, ""));
        assertEquals("13800000001", SharedpUtil.getString(KeyBean.mobile, ""));
        assertFalse(SharedpUtil.getString(KeyBean.token, "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity a = submit("13800000001", "654321");
        // The toast carries the server's own message, so the test waits for that text rather than
        // for a string resource.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(SharedpUtil.getBoolean(KeyBean.ls, false));
    }

    @Test
    public void emptyFieldsRefused() {
        String please = CsUtil.getString(R.string.please_input);
        // Each empty field gives please_input followed by that field's label, and the screen stays
        // open.
        assertFalse(submit("", "123456").isFinishing());
        assertEquals(please + CsUtil.getString(R.string.login_mobile), ShadowToast.getTextOfLatestToast());
        submit("13800000001", "");
        assertEquals(please + CsUtil.getString(R.string.login_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthCodeLogsIn() throws Exception {
        final LoginActivity a = start(LoginActivity.class, null);
        // WeChat's answer to the auth request: WXEntryActivity broadcasts its code to this screen
        start(WXEntryActivity.class, intent(WXEntryActivity.class).putExtra(WXAPIFactory.COMMAND_TYPE, SendAuth.TYPE)
                .putExtra(WXAPIFactory.AUTH_CODE, "wxcode-13800000002"));
        // This auth code logs in the user whose stored id becomes 2.
        waitFor(a::isFinishing);
        assertTrue(SharedpUtil.getBoolean(KeyBean.ls, false));
        assertEquals("2", SharedpUtil.getString(KeyBean.id, ""));
    }

    @Test
    public void initMyInfoClearLogsOut() throws Exception {
        login("13800000001");
        // The defaults true and "x" differ from the expected values, so the assertions pass only
        // if the keys were written as false and empty, not merely left unset.
        LoginActivity.initMyInfo(new JSONObject(), true);
        assertFalse(SharedpUtil.getBoolean(KeyBean.ls, true));
        assertEquals("", SharedpUtil.getString(KeyBean.token, "x"));
        assertEquals("", SharedpUtil.getString(KeyBean.name, "x"));
    }
}
