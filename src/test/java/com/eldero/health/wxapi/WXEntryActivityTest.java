/*
 * Robolectric tests that feed WXEntryActivity the intent the WeChat app answers with and check
 * what the activity does. A share answer shows a success toast, and a login answer broadcasts its
 * auth code. In both cases the activity finishes. The answer helper is also used by
 * WXPayEntryActivityTest.
 */
package com.eldero.health.wxapi;

import android.content.Intent;

import com.eldero.health.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryActivityTest extends AppTest {

    /** The intent by which the WeChat app answers a request of this type. */
    static Intent answer(Class<?> c, int type, int errCode) {
        // Only the command type and the error code are set, under the extra keys the WeChat SDK
        // reads its response from; errCode 0 is the SDK's success code.
        return new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("_wxapi_command_type", type).putExtra("_wxapi_baseresp_errcode", errCode);
    }

    @Test
    public void shareResultShown() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer(WXEntryActivity.class, 2, 0)).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void authCodeBroadcastToLogin() {
        Intent auth = answer(WXEntryActivity.class, 1, 0).putExtra("_wxapi_sendauth_resp_token", "wxcode-13800000001");
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, auth).setup().get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so broadcasts sent earlier while the activity was
        // set up don't affect the test.
        assertEquals("WXLogin.com.eldero.health", sent.get(sent.size() - 1).getAction());
        assertEquals("wxcode-13800000001", sent.get(sent.size() - 1).getStringExtra("authCode"));
        assertTrue(a.isFinishing());
    }
}
