/*
 * Starts MainActivity against the stub back end and drives it through its fragments, dialogs and
 * launched intents. startMain keeps the activity in main and returns once the type strip
 * main_types has children, which marks the first load. view then finds a widget inside whichever
 * attached fragment has the given class. Dialogs are read through ShadowDialog's latest dialog,
 * and the update check's 2 s delay is skipped by advancing the main looper. Shared preferences set
 * in @Before or in a test decide the first-run prompt and the login state.
 */
package com.eldero.health.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.fragments.MainFragment;
import com.eldero.health.fragments.MeFragment;
import com.eldero.health.fragments.VideoFragment;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its start, tabs, update check, home page, video tab and personal centre. */
public class MainActivityTest extends ScreenTest {

    /**
     * Set by startMain, or directly by a test. view reads fragments from it, so it must be set
     * first.
     */
    private MainActivity main;

    @Before
    public void noFirstRunPrompt() {
        // Marking the test as done keeps the first-run prompt away. Only the test that clears this
        // flag sees that dialog.
        SharedpUtil.putBoolean(KeyBean.test, true);
    }

    private MainActivity startMain() throws Exception {
        main = start(MainActivity.class, null);
        final LinearLayout types = main.findViewById(R.id.main_types);
        waitFor(() -> types.getChildCount() > 0);
        return main;
    }

    /**
     * Looks up the first attached fragment of class c and finds id in its view. If none is
     * attached, it throws an AssertionError naming the class.
     */
    private View view(Class<? extends Fragment> c, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(c.getName());
    }

    /**
     * Returns null unless the latest dialog is an AlertDialog that is still showing, so a
     * dismissed dialog counts as none.
     */
    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void firstRunPromptOpensTheTestForAUserNotLoggedIn() throws Exception {
        SharedpUtil.putBoolean(KeyBean.test, false);
        startMain();
        waitFor(() -> alert() != null);
        final AlertDialog prompt = alert();
        // 2 s later the update check offers the stub's newer version: the prompt stays
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The update offer must be a different, later dialog, and the prompt must still be showing
        // beneath it.
        waitFor(() -> alert() != null && alert() != prompt);
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TestActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndTheMeTabNeedsLogin() throws Exception {
        startMain();
        // memu_ll2 selects memu_2 with the type strip visible, and memu_ll3 hides the strip.
        main.findViewById(R.id.memu_ll2).performClick();
        assertTrue(main.findViewById(R.id.memu_2).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_typell).getVisibility());
        main.findViewById(R.id.memu_ll3).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_typell).getVisibility());

        // Without a login the fifth tab opens LoginActivity and is not selected.
        main.findViewById(R.id.memu_ll5).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(main.findViewById(R.id.memu_5).isSelected());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndInstallsIt() throws Exception {
        startMain();
        // Advances the main looper past the update check's 2 s delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> alert() != null);
        assertEquals("发现新版本", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent appears only later, so the test waits for it before taking it with
        // next().
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at the intent's path shows the package was written before install was
        // offered.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void staleTokenOnResumeLogsOutToTheLauncher() throws Exception {
        // The screen starts logged in with a token the stub does not accept, so the check on
        // resume is expected to log out.
        SharedpUtil.putBoolean(KeyBean.ls, true);
        SharedpUtil.putString(KeyBean.token, "stale");
        main = start(MainActivity.class, null);
        waitFor(() -> main.isFinishing());
        assertFalse(SharedpUtil.getBoolean(KeyBean.ls, true));
        Intent logo = next();
        // Other screens may be started first, so intents are skipped until LogoActivity. If it
        // never comes, next() returns null and the loop throws.
        while (!LogoActivity.class.getName().equals(logo.getComponent().getClassName())) {
            logo = next();
        }
    }

    @Test
    public void homeShowsSlidesAndStudyMinutes() throws Exception {
        login("13800000001");
        // The 150 recorded seconds are expected to appear as 2 in study_total.
        post("video/up_time", "vid=101&type=0&length=150");
        // Adds one slide to the stub; the banner's second child holds one point per slide, two in
        // all.
        StubServer.state().getJSONArray("slides").put(new JSONObject().put("image", "banner.png"));
        startMain();
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.study_total)).getText().toString()));
        LinearLayout points = (LinearLayout) ((ViewGroup) view(MainFragment.class, R.id.main_banner)).getChildAt(1);
        assertEquals(2, points.getChildCount());
        // Days to the fixed exam day are the millisecond difference divided by 86 400 000 and
        // truncated toward zero. The count turns negative once the day has passed.
        long exam = LocalDate.of(2019, 11, 9).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("" + (exam - System.currentTimeMillis()) / (24 * 3600 * 1000),
                ((TextView) main.findViewById(R.id.exam_time)).getText().toString());

        main.findViewById(R.id.study_detail).performClick();
        assertEquals(StudyListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void homeGridOpensPapersAndTheWrongQuestionsAfterLogin() throws Exception {
        startMain();
        GridView grid = main.findViewById(R.id.main_class);
        // Grid position 1 opens the paper list for column 5.
        grid.performItemClick(null, 1, 0);
        Intent papers = next();
        assertEquals(MainTable1Activity.class.getName(), papers.getComponent().getClassName());
        assertEquals("5", papers.getStringExtra("id"));

        // Without login, position 3 launches nothing and shows an alert. After login the same tap
        // opens WrongTopicActivity.
        grid.performItemClick(null, 3, 0);
        assertNull(next());
        assertTrue(alert() != null);

        login("13800000001");
        grid.performItemClick(null, 3, 0);
        assertEquals(WrongTopicActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void videoTabListsTheCoursesOfTheTypeAndOpensOne() throws Exception {
        startMain();
        main.findViewById(R.id.memu_ll2).performClick();
        final RecyclerView list = (RecyclerView) view(VideoFragment.class, R.id.list_recycler);
        // The first type has two courses. Row 0 is bound by hand, and tapping it opens course 11.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.itemClick).performClick();
        Intent course = next();
        assertEquals(VideoSts1Activity.class.getName(), course.getComponent().getClassName());
        assertEquals("11", course.getStringExtra("id"));
    }

    @Test
    public void aTypeWithoutCoursesOpensItsFreeLessonsWithoutPurchase() throws Exception {
        login("13800000001");
        startMain();
        main.findViewById(R.id.memu_ll2).performClick();
        // the first type's answers land first: a late one would replace the free type's list
        final Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getStaticField(OkUtil.class, "client")).getDispatcher();
        // Reads OkUtil's static client by reflection and waits until its dispatcher has no running
        // calls, so no late answer can overwrite the list of the type tapped next.
        waitFor(() -> calls.getRunningCallCount() == 0);
        ((LinearLayout) main.findViewById(R.id.main_types)).getChildAt(2).performClick();
        final RecyclerView list = (RecyclerView) view(VideoFragment.class, R.id.list_recycler);
        // The type at index 2 lists one lesson, and its course screen plays v301 with no purchase
        // step.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.itemClick).performClick();
        final VideoSts1Activity course = start(VideoSts1Activity.class, next());
        // The first-frame text shows playback began, and currentVid then names the lesson playing.
        waitFor(() -> course.video_test.getText().toString().equals(course.getString(R.string.log_first_frame_played)));
        assertEquals("v301", course.currentVid);
    }

    @Test
    public void meTabShowsTheUserAndChangesNameAndAvatar() throws Exception {
        login("13800000001");
        startMain();
        main.findViewById(R.id.memu_ll5).performClick();
        final TextView name = (TextView) view(MeFragment.class, R.id.me_name);
        assertEquals("张三", name.getText().toString());
        assertEquals("ID：1", ((TextView) view(MeFragment.class, R.id.me_id)).getText().toString());

        name.performClick();
        Intent nick = next();
        assertEquals(ChangeNickActivity.class.getName(), nick.getComponent().getClassName());
        // 1237 with a text extra is the result ChangeNickActivity returns, and the name view is
        // expected to update from it.
        shadowOf(main).receiveResult(nick, 1237, new Intent().putExtra("text", "张老师"));
        waitFor(() -> "张老师".equals(name.getText().toString()));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // The static selectList is what a tap in CSPhotoActivity fills. It is cleared and given
        // one path before the avatar result 3001 is delivered.
        CSPhotoActivity.selectList.clear();
        CSPhotoActivity.selectList.add(photo.getAbsolutePath());
        view(MeFragment.class, R.id.me_headpic).performClick();
        shadowOf(main).receiveResult(next(), 3001, null);
        // The stored img changes only once the upload answers, and it must equal the img the stub
        // now reports for the user.
        waitFor(() -> !SharedpUtil.getString(KeyBean.img, "").isEmpty());
        assertEquals(SharedpUtil.getString(KeyBean.img, ""),
                post("users/index", "").getJSONObject("data").getString("img"));

        // Parallel arrays: each entry of the me tab must be visible and open the screen at the
        // same index.
        int[] entries = {R.id.titlebar_right, R.id.me_che, R.id.me_order, R.id.me_download, R.id.me_downloadpdf, R.id.me_set};
        Class<?>[] screens = {MessageActivity.class, ShopActivity.class, OrderActivity.class,
                DownloadActivity.class, DownloadPdfActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(view(MeFragment.class, entries[i]).isShown());
            view(MeFragment.class, entries[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }
}
