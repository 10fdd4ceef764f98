/*
 * Checks that the feedback screen posts its text for the logged-in user and then closes. It also
 * checks that an empty text is refused with a toast and nothing is posted.
 */
package com.eldero.health.activities;

import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedbackActivityTest extends ScreenTest {

    @Test
    public void feedbackIsPostedAndScreenCloses() throws Exception {
        login("13800000001");
        final FeedbackActivity a = start(FeedbackActivity.class, null);
        a.fankui_content.setText("视频卡顿");
        a.fankui_submit.performClick();
        waitFor(a::isFinishing);
        JSONArray feedback = StubServer.state().getJSONArray("feedback");
        assertEquals(1, feedback.length());
        assertEquals("视频卡顿", feedback.getJSONObject(0).getString("content"));
        // User id 1 is the seed user logged in with this mobile.
        assertEquals(1, feedback.getJSONObject(0).getInt("user_id"));
    }

    @Test
    public void emptyFeedbackRefused() throws Exception {
        login("13800000001");
        FeedbackActivity a = start(FeedbackActivity.class, null);
        a.fankui_submit.performClick();
        assertEquals(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.set_fankuides),
                ShadowToast.getTextOfLatestToast());
        // The pause gives any request started by mistake time to reach the stub before the open
        // screen and the empty feedback list are checked.
        Thread.sleep(300);
        assertFalse(a.isFinishing());
        assertEquals(0, StubServer.state().getJSONArray("feedback").length());
    }
}
