/*
 * Robolectric test that a pay answer with errCode 0 still ends unpaid: a failure toast, the pay
 * flag left false, no result code 1234, and the activity finishing.
 */
package com.eldero.health.wxapi;

import com.eldero.health.AppTest;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.SharedpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryActivityTest extends AppTest {

    @Test
    public void payAnswerIsUnpaid() {
        // even an answer claiming success: nothing is paid through the stand-in
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class,
                WXEntryActivityTest.answer(WXPayEntryActivity.class, 5, 0)).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedpUtil.getBoolean(KeyBean.pay, false));
        // This only rules out the result code 1234; any other result code passes.
        assertFalse(shadowOf(a).getResultCode() == 1234);
        assertTrue(a.isFinishing());
    }
}
