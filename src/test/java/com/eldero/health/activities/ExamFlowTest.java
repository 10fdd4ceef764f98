/*
 * Drives the exam screens end to end against the stub back end. The first-run test screen hands
 * off to an exam, the exam start screen routes to the exam, and the exam's web page reports
 * progress and hand-in through JavaScript confirm calls. The result screen then shows the counts
 * and attaches an anonymous submission to the logged-in user. Each test starts screens with
 * ScreenTest.start and reads the activities the app launched, in launch order, with next(). State
 * passes between steps through shared preferences and the submissions the stub keeps.
 */
package com.eldero.health.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.eldero.health.R;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamFlowTest extends ScreenTest {

    /**
     * Builds a JsResult whose receiver ignores completion, so onJsConfirm can be called directly
     * with no real dialog behind it. The tests check the effect on the screen, not on this result.
     */
    private static JsResult jsResult() {
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }

    /**
     * Returns the target class name of a launched intent. A null intent, or one without a
     * component, throws here, so a missing launch fails the test.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newUserTestOpensExamWithTestPaper() throws Exception {
        // The test screen is expected to finish after launching the exam, so once it is finishing
        // the exam intent can be taken with next().
        final TestActivity a = start(TestActivity.class, null);
        waitFor(a::isFinishing);
        Intent exam = next();
        assertEquals(ExamActivity.class.getName(), component(exam));
        // The new-user paper is id 9 with 5 questions. getIntExtra's default of 0 makes a missing
        // count fail.
        assertEquals("9", exam.getStringExtra("id"));
        assertEquals(5, exam.getIntExtra("all", 0));
        // The same test flag is what MainActivityTest sets in @Before to keep the first-run prompt
        // away.
        assertTrue(SharedpUtil.getBoolean(KeyBean.test, false));
    }

    @Test
    public void examStartRoutesToExamWithPaperId() throws Exception {
        final ExamStartActivity s = start(ExamStartActivity.class,
                intent(ExamStartActivity.class).putExtra("object", "{\"id\":\"1\"}"));
        // The title and info are filled only after the paper request answers, so a non-empty
        // exam_info marks that point.
        waitFor(() -> s.exam_info.getText().length() > 0);
        assertEquals("技术实务模拟试题（一）", s.titlebar_text.getText().toString());
        s.exam_submit.performClick();
        Intent routed = next();
        assertEquals(ExamActivity.class.getName(), component(routed));
        // The routed intent is started as it is, so the exam screen reads exactly the extras the
        // start screen put in.
        ExamActivity e = start(ExamActivity.class, routed);
        assertEquals("技术实务模拟试题（一）", e.titlebar_text.getText().toString());
        // Paper 1 has three questions, so the answer grid holds three cells.
        assertEquals(3, e.adapter.getCount());
        // Only the prefix up to key= is checked; the key value itself is not asserted.
        assertTrue(shadowOf(e.webview).getLastLoadedUrl().startsWith("http://health.example/h5/exam?id=1&key="));
    }

    @Test
    public void examStartWithoutAPaperCloses() {
        // A missing object extra and an unparsable JSON object both make the screen close during
        // setup.
        assertTrue(start(ExamStartActivity.class, null).isFinishing());
        assertTrue(start(ExamStartActivity.class, intent(ExamStartActivity.class).putExtra("object", "{")).isFinishing());
    }

    @Test
    public void phoneLinksOpenTheDialerAndOtherLinksLoad() {
        // CALL_PHONE is granted before the screen starts, so a permission check in the phone
        // branch passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ExamActivity e = start(ExamActivity.class, intent(ExamActivity.class).putExtra("id", "1").putExtra("all", 3));
        WebViewClient client = shadowOf(e.webview).getWebViewClient();
        // An ordinary link is consumed (true) and loaded into the same WebView, and nothing is
        // launched.
        assertTrue(client.shouldOverrideUrlLoading(e.webview, "http://health.example/h5/hotel"));
        assertEquals("http://health.example/h5/hotel", shadowOf(e.webview).getLastLoadedUrl());
        assertNull(next());

        // A tel: URL instead starts an ACTION_DIAL intent carrying the same URI.
        client.shouldOverrideUrlLoading(e.webview, "tel:10086");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void examConfirmMarksAnswersAndHandsIn() {
        ExamActivity e = start(ExamActivity.class, intent(ExamActivity.class).putExtra("id", "1").putExtra("all", 3));
        WebChromeClient page = shadowOf(e.webview).getWebChromeClient();
        // A numeric confirm message marks that question answered: "3" colours cell index 2 main
        // green, while cell index 1 keeps a background that is not a ColorDrawable.
        page.onJsConfirm(e.webview, "", "3", jsResult());
        View cell = e.adapter.getView(2, null, e.exam_result);
        assertEquals(CsUtil.getColor(R.color.main_green),
                ((ColorDrawable) cell.findViewById(R.id.result_ll).getBackground()).getColor());
        assertFalse(e.adapter.getView(1, null, e.exam_result).findViewById(R.id.result_ll).getBackground() instanceof ColorDrawable);

        // The message "success" means the page handed in. The screen then opens the result with
        // the paper id and a non-empty key, and finishes.
        page.onJsConfirm(e.webview, "", "success", jsResult());
        Intent result = next();
        assertEquals(ExamResultActivity.class.getName(), component(result));
        assertEquals("1", result.getStringExtra("id"));
        assertFalse(result.getStringExtra("key").isEmpty());
        assertTrue(e.isFinishing());
    }

    @Test
    public void resultShowsScoreBindsAndOpensDetail() throws Exception {
        // posted anonymously, as the exam page does: question 1 right, 2 wrong, 3 unanswered
        post("topic/submit", "id=1&key=k1&answers=" + URLEncoder.encode("{\"1\":\"C\",\"2\":\"B\"}", "UTF-8"));
        // The login comes after the anonymous post, so the answers stored under key k1 are not yet
        // tied to this user when the result screen opens.
        login("13800000001");
        final ExamResultActivity r = start(ExamResultActivity.class,
                intent(ExamResultActivity.class).putExtra("id", "1").putExtra("key", "k1"));
        // Each of the three counts is expected to be 1, because the answers split into one right,
        // one wrong and one unanswered.
        waitFor(() -> r.array.length() == 3);
        assertEquals("1", r.test_o.getText().toString());
        assertEquals("1", r.test_x.getText().toString());
        assertEquals("1", r.test_w.getText().toString());
        // Row 1, the wrongly answered question 2, is coloured main red.
        assertEquals(CsUtil.getColor(R.color.main_red), ((ColorDrawable) r.adapter.getView(1, null, r.exam_result)
                .findViewById(R.id.result_ll).getBackground()).getColor());
        // anonym_to_user bound the result: its wrong answer is in the user's collection
        waitFor(() -> post("topic/wrong", "Typeid=1").getJSONArray("data").length() == 1);

        // Tapping a row opens WebActivity at the detail URL built from that row's question id.
        r.adapter.getView(1, null, r.exam_result).findViewById(R.id.itemClick).performClick();
        Intent web = next();
        assertEquals(WebActivity.class.getName(), component(web));
        assertEquals(HttpUrl.getExamDetail(r.array.getJSONObject(1).getString("id")), web.getStringExtra("webviewurl"));
    }
}
