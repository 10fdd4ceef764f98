/*
 * Robolectric test that opening a push notification stores its text in the current user's message
 * list and starts the main screen. It saves user id 1, sends a NOTIFICATION_OPENED broadcast
 * addressed to the app's own package and category, waits until an activity start is queued, then
 * reads the stored JSON array and the started intent.
 */
package com.eldero.health.service;

import android.app.Application;
import android.content.Intent;

import com.eldero.health.AppTest;
import com.eldero.health.activities.MainActivity;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyReceiverTest extends AppTest {

    @Test
    public void openedNotificationIsStoredForTheUserAndOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The message list is read below under the key "1" + KeyBean.message, so this id has to
        // match that prefix.
        SharedpUtil.putString(KeyBean.id, "1");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "明晚八点直播")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\"}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // peekNextStartedActivity leaves the intent on the queue, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        JSONArray messages = new JSONArray(SharedpUtil.getString("1" + KeyBean.message, ""));
        assertEquals(1, messages.length());
        assertEquals("明晚八点直播", messages.getJSONObject(0).getString("content"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The type field of the JSON extra, "2", is expected to reach the main screen as the
        // pushMain extra.
        assertEquals("2", main.getStringExtra("pushMain"));
    }
}
