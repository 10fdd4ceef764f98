/*
 * Robolectric tests that host a LiveFragment or a ClassFragment in a bare FragmentActivity, wait
 * for it to load a one-row list for type 1, bind and tap that row, and check which screen the tap
 * starts and with which extra. Both tests go through tapFirstRow, which returns the intent of the
 * next started activity.
 */
package com.eldero.health.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldero.health.AppTest;
import com.eldero.health.R;
import com.eldero.health.activities.MainActivity;
import com.eldero.health.activities.VideoSts1Activity;
import com.eldero.health.activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LiveClassFragmentTest extends AppTest {

    /** Shows the fragment for type 1, waits for its list and taps its first row. */
    private static Intent tapFirstRow(final LiveFragment f, String name) throws Exception {
        // Set before the fragment is added, so the value is in place when the fragment starts;
        // because the field is static, it stays set after this test.
        MainActivity.typeId = "1";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Blocks until the fragment's list holds exactly one entry; a list of any other length
        // keeps waitFor, from AppTest, waiting.
        waitFor(() -> f.list.length() == 1);
        // Creates and binds the holder for row 0 directly through the adapter, with view type 0,
        // rather than reading a laid-out child of the RecyclerView.
        LiveFragment.MyRecycleHolder h = f.adapter.createViewHolder((RecyclerView) f.getView().findViewById(R.id.list_recycler), 0);
        f.adapter.bindViewHolder(h, 0);
        assertEquals(name, ((TextView) h.itemView.findViewById(R.id.class_name)).getText().toString());
        h.itemView.findViewById(R.id.itemClick).performClick();
        // Takes the intent off the shadow application's queue of started activities, so a second
        // read would not see it again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void liveLessonOpensItsPage() throws Exception {
        Intent web = tapFirstRow(new LiveFragment(), "直播：建筑分类");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://health.example/h5/live?id=1", web.getStringExtra("webviewurl"));
    }

    @Test
    public void classOpensCourseScreen() throws Exception {
        // A ClassFragment is passed where a LiveFragment is expected, so it extends LiveFragment
        // and shares its loading and tapping path here.
        Intent course = tapFirstRow(new ClassFragment(), "技术实务精讲班");
        assertEquals(VideoSts1Activity.class.getName(), course.getComponent().getClassName());
        assertEquals("21", course.getStringExtra("id"));
    }
}
