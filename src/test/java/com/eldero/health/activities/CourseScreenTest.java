/*
 * Drives VideoSts1Activity, and in several tests VideoSts2Activity as well, against the stub back
 * end. A helper seeds a paid order for user 2, logs in, builds the screen and waits until its log
 * view shows the first-frame text. Tests then act on the real player view, bound lesson rows,
 * dialogs and toasts. Server records are read back through post, saved positions through
 * SharedpUtil, and private fields of the screens and player through ReflectionHelpers. Time moves
 * only by idling the main looper, either until a condition holds or for a set span.
 */
package com.eldero.health.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.download.DownloadChoiceDialog;
import com.aliyun.vodplayerview.view.download.DownloadDataProvider;
import com.aliyun.vodplayerview.view.more.SpeedValue;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.eldero.health.R;
import com.eldero.health.utils.FileUtils;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screen, opened as VideoFragment opens a course: extras "id" and "title". */
public class CourseScreenTest extends ScreenTest {
    /**
     * TITLE doubles as the preference key under which the screen keeps the vid of the last lesson,
     * as the resume tests seed it.
     */
    private static final String COURSE = "11", TITLE = "建筑防火";
    /** The course screen and VideoSts2Activity, its copy. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(VideoSts1Activity.class, VideoSts2Activity.class);

    /**
     * Opens the screen with no login and no seeded order, so the tests see the login or buy
     * prompt.
     */
    private static VideoSts1Activity course() {
        return start(VideoSts1Activity.class, intent(VideoSts1Activity.class).putExtra("id", COURSE).putExtra("title", TITLE));
    }

    private static VideoSts1Activity playing() throws Exception {
        return playing(VideoSts1Activity.class).get();
    }

    /** Opens the course in screen c for a buyer (user 2, given a paid order here) and waits for the first frame. */
    private static <T extends Activity> ActivityController<T> playing(Class<T> c) throws Exception {
        // The order is appended straight into the stub's live state JSON, with course_id 11
        // matching COURSE.
        StubServer.state().getJSONArray("orders").put(new JSONObject().put("user_id", 2).put("course_id", 11).put("status", "1"));
        login("13800000002");
        // setup() runs create, start and resume; the controller is returned so callers can later
        // pause, stop and destroy the screen.
        final ActivityController<T> screen = Robolectric.buildActivity(c, intent(c).putExtra("id", COURSE).putExtra("title", TITLE)).setup();
        final TextView log = (TextView) screen.get().findViewById(R.id.video_test);
        // Playback start is detected from the text the screen writes into its video_test view;
        // waitFor idles the main looper between checks so the player's callbacks run.
        waitFor(() -> log.getText().toString().equals(screen.get().getString(R.string.log_first_frame_played)));
        return screen;
    }

    private static AliyunVodPlayerView player(Activity a) {
        return (AliyunVodPlayerView) a.findViewById(R.id.video_view);
    }

    /** Lesson row i, bound as the lesson list binds it. */
    @SuppressWarnings("unchecked")
    private static View lesson(Activity a, int i) {
        // Creates a separate holder of view type 0 and binds row i into it, so the row can be read
        // and clicked without the list laying it out or scrolling to it.
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.video_list)).getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder((ViewGroup) a.findViewById(R.id.video_list), 0);
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, in child order; null
     * when none matches.
     */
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

    /**
     * Only the newest alert is checked, so an older dialog with the same message is no longer
     * found once another alert has been shown.
     */
    private static AlertDialog prompt(final String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Moves the main looper's clock on by ms and runs everything due by then, so delayed messages
     * and timers fire without real sleeping.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsLessonsAndResumesLastLessonAndPosition() throws Exception {
        // Seeds v102 as the last lesson at 125000 ms. The screen starts at 115 s, 5 s of looper
        // time later it is at 120 s, and that position is what back press stores under "v102".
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

    /**
     * Every SCREENS class must stay open with an unprepared player when the credential answer is
     * unusable.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void credentialErrorReplyLeavesTheScreenOpen() throws Exception {
        // the credential service answers as on an error: JSON without Credentials
        AtomicReference<HttpHandler> server = (AtomicReference<HttpHandler>) System.getProperties().get("stubserver.handler");
        // The stub's handler is shared through a system property holding an AtomicReference, so
        // the test swaps in its own handler for /api/sts and passes every other path to the
        // original.
        final HttpHandler stub = server.get();
        server.set(ex -> {
            if (!ex.getRequestURI().getPath().equals("/api/sts")) {
                stub.handle(ex);
                return;
            }
            // Status 200 with a JSON body lacking Credentials, so the screen gets a readable
            // answer with nothing to play.
            byte[] error = "{\"StatusCode\":\"500\",\"ErrorMessage\":\"busy\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, error.length);
            ex.getResponseBody().write(error);
            ex.close();
        });
        try {
            // OkUtil's private static client is read so the test can tell when no call is still
            // running.
            final OkHttpClient http = ReflectionHelpers.getStaticField(OkUtil.class, "client");
            for (Class<? extends Activity> c : SCREENS) {
                Activity a = start(c, intent(c).putExtra("id", COURSE).putExtra("title", TITLE));
                // the answer has been handed to the main thread: run it
                waitFor(() -> http.getDispatcher().getRunningCallCount() == 0);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(a.isFinishing());
                // Duration 0 shows no video was prepared.
                assertEquals(0, player(a).getDuration());
            }
        } finally {
            // Restored in finally so a failed assertion does not leave the error handler in place
            // for the rest of the class.
            server.set(stub);
        }
    }

    @Test
    public void expiredCredentialsAreRenewedInThePlayer() throws Exception {
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = playing(c).get();
            // The player's private expiry listener is called directly, as on an expired URL;
            // afterwards the player's current source must carry the token the screen class keeps
            // in its static securityToken field.
            IAliyunVodPlayer.OnUrlTimeExpiredListener expired = ReflectionHelpers.getField(player(a), "onUrlTimeExpiredListener");
            expired.onUrlTimeExpired("v101", "");
            AliyunVidSts source = ReflectionHelpers.getField(player(a), "currentSource");
            assertEquals(ReflectionHelpers.getStaticField(c, "securityToken"), source.getSecurityToken());
        }
    }

    @Test
    public void courseNotBoughtAsksToBuy() throws Exception {
        login("13800000001");
        VideoSts1Activity a = course();
        // Back on the prompt does not close it; only the positive button ends the screen, which
        // then finishes with result code 1222.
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
        // The screen started the login for a result, so the shadow records the intent and request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Android hands a result back only to a start for a result
        assertEquals(1234, started.requestCode);
        // The login screen is started from the recorded intent and filled as a user would fill it.
        // Its result is then handed back by hand because Robolectric does not carry it between the
        // two activities.
        final LoginActivity login = start(LoginActivity.class, started.intent);
        login.login_mobile.setText("13800000001");
        login.login_password.setText("123456");
        login.login_submit.performClick();
        waitFor(login::isFinishing);
        shadowOf(a).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // After the login result the screen reloads the course, and user 1, who has no seeded
        // order, now gets the buy prompt.
        assertTrue(prompt("请先购买").isShowing());
    }

    @Test
    public void watchTimeIsReportedOnLeaving() throws Exception {
        VideoSts1Activity a = playing();
        // timeLong is set straight to 90 so the report sent on leaving has a known floor; the
        // record is read back from the stub's study list.
        a.timeLong = 90;
        a.onBackPressed();
        waitFor(a::isFinishing);
        JSONObject record = post("video/study_list", "").getJSONArray("data").getJSONObject(0);
        assertEquals("第一节 建筑分类", record.getString("name"));
        assertTrue(record.getInt("length") >= 90);
    }

    @Test
    public void watchTimeAnsweredAfterLeavingIsNoCrash() throws Exception {
        ActivityController<VideoSts2Activity> screen = playing(VideoSts2Activity.class);
        OkHttpClient http = ReflectionHelpers.getStaticField(OkUtil.class, "client");
        // the periodic report goes out, and its answer waits on the main thread while the screen is left
        screen.get().refreshHandler.sendEmptyMessage(121);
        shadowOf(Looper.getMainLooper()).idle();
        // Real sleeps rather than idling: the answer must reach the main looper's queue but stay
        // unrun until after destroy.
        while (http.getDispatcher().getRunningCallCount() > 0) {
            Thread.sleep(20);
        }
        screen.pause().stop().destroy();
        // Idling now runs the queued answer against a destroyed screen; the test passes if that
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingEndsTheScreensThreads() throws Exception {
        for (Class<? extends Activity> c : SCREENS) {
            ActivityController<? extends Activity> screen = playing(c);
            screen.pause().stop().destroy();
            // Both worker threads, read from private fields, must have ended within one second of
            // destroy.
            for (String name : new String[]{"pauseThread", "timeThread"}) {
                Thread thread = ReflectionHelpers.getField(screen.get(), name);
                thread.join(1000);
                assertFalse(name, thread.isAlive());
            }
        }
    }

    @Test
    public void completionReportsAndPlaysTheNextLesson() throws Exception {
        SharedpUtil.putString(TITLE, "v102");
        final VideoSts1Activity a = playing();
        a.timeLong = 61;
        // Looper time is advanced by the full test video length so the player reports completion
        // for the resumed lesson.
        advance(AliyunVodPlayerView.DURATION);
        // the resumed lesson is the last one: the list wraps to the first
        waitFor(() -> "v101".equals(a.currentVid));
        // The finished lesson's stored position is reset to 0, and the completion report puts
        // lesson two first in the study list.
        assertEquals(0, SharedpUtil.getInt("v102", -1));
        JSONArray study = post("video/study_list", "").getJSONArray("data");
        assertEquals("第二节 耐火等级", study.getJSONObject(0).getString("name"));
    }

    @Test
    public void handoutDownloadsIntoTheDownloadsFolder() throws Exception {
        VideoSts1Activity a = playing();
        // Row 0's handout icon saves handout.pdf into the folder that FileUtils.getDownloadFubaDir
        // names, and then shows the toast.
        lesson(a, 0).findViewById(R.id.tm_img).performClick();
        waitFor(() -> "已下载,请到我的下载查看".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileUtils.getDownloadFubaDir(), "handout.pdf").length() > 0);
    }

    @Test
    public void lessonExamOpensExamStart() throws Exception {
        VideoSts1Activity a = playing();
        // The exam icon starts ExamStartActivity with extra "object", a JSON string whose id for
        // row 0's exam is "3".
        lesson(a, 0).findViewById(R.id.do_the_title_img).performClick();
        android.content.Intent start = next();
        assertEquals(ExamStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("3", new JSONObject(start.getStringExtra("object")).getString("id"));
    }

    @Test
    public void videoDownloadsThroughTheDownloader() throws Exception {
        final VideoSts1Activity a = playing();
        // The download panel is opened first; row 0's download icon then brings up the choice
        // dialog, whose "下载" button starts the download.
        a.findViewById(R.id.video_download_layout).performClick();
        lesson(a, 0).findViewById(R.id.download_img).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadChoiceDialog);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
        // Polls the SDK's download records until v101 is Complete; its save path must equal the
        // screen's own infos entry and the file must be non-empty.
        waitFor(() -> {
            AliyunDownloadMediaInfo info = DownloadDataProvider.getSingleton(a).getAllDownloadMediaInfo().get("v101");
            return info != null && info.getStatus() == AliyunDownloadMediaInfo.Status.Complete;
        });
        File saved = new File(DownloadDataProvider.getSingleton(a).getAllDownloadMediaInfo().get("v101").getSavePath());
        assertEquals(a.infos.get("v101").getSavePath(), saved.getPath());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void videoDownloadWithoutTheDownloaderSaysItFailed() throws Exception {
        // the encryption file cannot be copied out: a file holds its folder's name
        File folder = new File(Environment.getExternalStorageDirectory(), "aliyun");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only when nothing existed at that path before.
        assertTrue(folder.createNewFile());
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = playing(c).get();
            a.findViewById(R.id.video_download_layout).performClick();
            lesson(a, 0).findViewById(R.id.download_img).performClick();
            // No wait is needed: the failure toast is shown during the click itself, before any
            // choice dialog.
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedDownloadLetsAStoppedOneResume() throws Exception {
        // v101 cannot be saved (a folder holds its file's name); v102 was stopped earlier
        File saves = new File(Environment.getExternalStorageDirectory(), "test_save");
        assertTrue(new File(saves, "v101_LD.mp4").mkdirs());
        // A stopped v102 record is registered in the SDK's download records before the screen
        // opens.
        AliyunDownloadMediaInfo stopped = new AliyunDownloadMediaInfo();
        stopped.setVid("v102");
        stopped.setQuality("LD");
        stopped.setSize(16 * 1024);
        stopped.setStatus(AliyunDownloadMediaInfo.Status.Stop);
        stopped.setSavePath(new File(saves, "v102_LD.mp4").getPath());
        DownloadDataProvider.getSingleton(RuntimeEnvironment.getApplication()).addDownloadMediaInfo(stopped);
        final VideoSts1Activity a = playing();
        a.findViewById(R.id.video_download_layout).performClick();
        lesson(a, 0).findViewById(R.id.download_img).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadChoiceDialog);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
        // Once v101 has reached Error, the loop clicks row 1's download icon until v102 leaves
        // Stop, showing that the failure does not block resuming it.
        waitFor(() -> a.infos.get("v101").getStatus() == AliyunDownloadMediaInfo.Status.Error);
        waitFor(() -> {
            lesson(a, 1).findViewById(R.id.download_img).performClick();
            return stopped.getStatus() != AliyunDownloadMediaInfo.Status.Stop;
        });
    }

    @Test
    public void moreDialogChangesTheSpeed() throws Exception {
        VideoSts1Activity a = playing();
        // The "更多" control is found by its label inside the player view.
        withText(player(a), "更多").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlivcShowMoreDialog && d.isShowing());
        d.findViewById(R.id.rb_speed_onehalf).performClick();
        assertEquals(SpeedValue.OneHalf, player(a).getCurrentSpeed());
    }

    @Test
    public void moreDialogDownloadsTheCurrentLesson() throws Exception {
        for (Class<? extends Activity> c : SCREENS) {
            // Toasts are cleared so the previous screen's "下载完成" cannot satisfy the wait.
            ShadowToast.reset();
            Activity a = playing(c).get();
            withText(player(a), "更多").performClick();
            // The first "下载" is the entry in the more dialog and the second is the button in the
            // choice dialog it opens.
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadChoiceDialog);
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
