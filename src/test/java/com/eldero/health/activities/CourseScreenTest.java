package com.eldero.health.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.download.DownloadChoiceDialog;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.aliyun.vodplayerview.view.more.SpeedValue;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.eldero.health.R;
import com.eldero.health.utils.FileUtils;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screen (PROJECT.md job 9), opened as VideoFragment opens a course: extras "id" and "title". */
public class CourseScreenTest extends ScreenTest {
    private static final String COURSE = "11", TITLE = "建筑防火";

    private static VideoSts1Activity course() {
        return start(VideoSts1Activity.class, intent(VideoSts1Activity.class).putExtra("id", COURSE).putExtra("title", TITLE));
    }

    /** Opens the course for a buyer (user 2, given a paid order here) and waits for the first frame. */
    private static VideoSts1Activity playing() throws Exception {
        StubServer.state().getJSONArray("orders").put(new JSONObject().put("user_id", 2).put("course_id", 11).put("status", "1"));
        login("13800000002");
        final VideoSts1Activity a = course();
        waitFor(() -> a.video_test.getText().toString().equals(a.getString(R.string.log_first_frame_played)));
        return a;
    }

    private static AliyunVodPlayerView player(VideoSts1Activity a) {
        return (AliyunVodPlayerView) a.findViewById(R.id.video_view);
    }

    /** Lesson row i, bound as the lesson list binds it. */
    @SuppressWarnings("unchecked")
    private static View lesson(VideoSts1Activity a, int i) {
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.video_list)).getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder((ViewGroup) a.findViewById(R.id.video_list), 0);
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog prompt(final String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsLessonsAndResumesLastLessonAndPosition() throws Exception {
        SharedpUtil.putString(TITLE, "v102");
        SharedpUtil.putInt("v102", 125000);
        VideoSts1Activity a = playing();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.video_list)).getAdapter().getItemCount());
        assertEquals("第二节 耐火等级", ((TextView) lesson(a, 1).findViewById(R.id.video_text)).getText().toString());
        assertEquals("v102", a.currentVid);
        // resumed 10 s before the saved position
        assertEquals(115, player(a).getCurrentPosition() / 1000);
        advance(5000);
        int left = player(a).getCurrentPosition();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(120, left / 1000);
        assertEquals(left, SharedpUtil.getInt("v102", 0));
    }

    @Test
    public void courseNotBoughtAsksToBuy() throws Exception {
        login("13800000001");
        VideoSts1Activity a = course();
        prompt("请先购买").onBackPressed();
        assertTrue(prompt("请先购买").isShowing());
        prompt("请先购买").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, player(a).getDuration());
        assertTrue(a.isFinishing());
        assertEquals(1222, shadowOf(a).getResultCode());
    }

    @Test
    public void loginFromItsPromptRefreshesTheCourse() throws Exception {
        VideoSts1Activity a = course();
        prompt("请先登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, player(a).getDuration());
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Android hands a result back only to a start for a result
        assertEquals(1234, started.requestCode);
        final LoginActivity login = start(LoginActivity.class, started.intent);
        login.login_mobile.setText("13800000001");
        login.login_password.setText("123456");
        login.login_submit.performClick();
        waitFor(login::isFinishing);
        shadowOf(a).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(prompt("请先购买").isShowing());
    }

    @Test
    public void watchTimeIsReportedOnLeaving() throws Exception {
        VideoSts1Activity a = playing();
        a.timeLong = 90;
        a.onBackPressed();
        waitFor(a::isFinishing);
        JSONObject record = post("video/study_list", "").getJSONArray("data").getJSONObject(0);
        assertEquals("第一节 建筑分类", record.getString("name"));
        assertTrue(record.getInt("length") >= 90);
    }

    @Test
    public void completionReportsAndPlaysTheNextLesson() throws Exception {
        SharedpUtil.putString(TITLE, "v102");
        final VideoSts1Activity a = playing();
        a.timeLong = 61;
        advance(AliyunVodPlayerView.DURATION);
        // the resumed lesson is the last one: the list wraps to the first
        waitFor(() -> "v101".equals(a.currentVid));
        assertEquals(0, SharedpUtil.getInt("v102", -1));
        JSONArray study = post("video/study_list", "").getJSONArray("data");
        assertEquals("第二节 耐火等级", study.getJSONObject(0).getString("name"));
    }

    @Test
    public void handoutDownloadsIntoTheDownloadsFolder() throws Exception {
        VideoSts1Activity a = playing();
        lesson(a, 0).findViewById(R.id.tm_img).performClick();
        waitFor(() -> "已下载,请到我的下载查看".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileUtils.getDownloadFubaDir(), "handout.pdf").length() > 0);
    }

    @Test
    public void lessonExamOpensExamStart() throws Exception {
        VideoSts1Activity a = playing();
        lesson(a, 0).findViewById(R.id.do_the_title_img).performClick();
        android.content.Intent start = next();
        assertEquals(ExamStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("3", new JSONObject(start.getStringExtra("object")).getString("id"));
    }

    @Test
    public void videoDownloadsThroughTheDownloader() throws Exception {
        final VideoSts1Activity a = playing();
        a.findViewById(R.id.video_download_layout).performClick();
        lesson(a, 0).findViewById(R.id.download_img).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadChoiceDialog);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
        waitFor(() -> {
            AliyunDownloadMediaInfo info = DownloadDataProvider.getSingleton(a).getAllDownloadMediaInfo().get("v101");
            return info != null && info.getStatus() == AliyunDownloadMediaInfo.Status.Complete;
        });
        File saved = new File(DownloadDataProvider.getSingleton(a).getAllDownloadMediaInfo().get("v101").getSavePath());
        assertEquals(a.infos.get("v101").getSavePath(), saved.getPath());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void moreDialogChangesTheSpeed() throws Exception {
        VideoSts1Activity a = playing();
        withText(player(a), "更多").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlivcShowMoreDialog && d.isShowing());
        d.findViewById(R.id.rb_speed_onehalf).performClick();
        assertEquals(SpeedValue.OneHalf, player(a).getCurrentSpeed());
    }
}
