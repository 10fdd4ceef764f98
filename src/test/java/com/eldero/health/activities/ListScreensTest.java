/*
 * Checks the list screens built on BaseListActivity. Each test seeds the stub through post or a
 * push broadcast, starts the screen and waits until its JSON list holds the expected number of
 * rows. It then binds rows by hand with ScreenTest.row and reads their text views. Row taps are
 * checked through the intent they launch.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.service.MyReceiver;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class ListScreensTest extends ScreenTest {

    /**
     * Reads a TextView's text inside a bound row. An id that is not a TextView throws
     * ClassCastException.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Starts a list screen and returns it only once its loaded array has exactly rows entries, so
     * rows can be bound without racing the request.
     */
    private static <T extends BaseListActivity> T loaded(Class<T> c, Intent intent, final int rows) throws Exception {
        final T a = start(c, intent);
        waitFor(() -> a.list.length() == rows);
        return a;
    }

    @Test
    public void papersOfColumnOpenExamStart() throws Exception {
        // Sets the static type id before the screen starts. Being static, it is not reset between
        // tests.
        MainActivity.typeId = "1";
        MainTable1Activity a = loaded(MainTable1Activity.class, intent(MainTable1Activity.class)
                .putExtra("id", "4").putExtra("title", "模拟试题"), 1);
        assertEquals("模拟试题", a.titlebar_text.getText().toString());
        android.view.View row = row(a, 0);
        assertEquals("技术实务模拟试题（一）", text(row, R.id.list_title));
        row.findViewById(R.id.itemClick).performClick();
        Intent start = next();
        assertEquals(ExamStartActivity.class.getName(), start.getComponent().getClassName());
        // The exam start screen gets the whole row as a JSON string under object, the same extra
        // ExamFlowTest feeds it directly.
        assertEquals("1", new JSONObject(start.getStringExtra("object")).getString("id"));
    }

    @Test
    public void wrongTopicsOpenDetail() throws Exception {
        login("13800000001");
        // Submitting answer A to question 1 as this user leaves exactly one wrong question in type
        // 1.
        post("topic/submit", "id=1&key=w1&answers=" + URLEncoder.encode("{\"1\":\"A\"}", "UTF-8"));
        Bundle bundle = new Bundle();
        bundle.putString("Typeid", "1");
        // The type id travels inside a Bundle extra named bundle, not as a plain string extra.
        WrongTopicActivity a = loaded(WrongTopicActivity.class, intent(WrongTopicActivity.class).putExtra("bundle", bundle), 1);
        android.view.View row = row(a, 0);
        assertEquals("建筑高度大于多少米的住宅建筑为一类高层住宅？", text(row, R.id.list_title));
        row.findViewById(R.id.itemClick).performClick();
        assertEquals(HttpUrl.getExamDetail("1001"), next().getStringExtra("webviewurl"));
    }

    @Test
    public void studyRecordsListed() throws Exception {
        login("13800000001");
        // A study length of 120 is expected to show as 2min in the row description (120 / 60 = 2).
        post("video/up_time", "vid=v101&type=1&length=120");
        StudyListActivity a = loaded(StudyListActivity.class, null, 1);
        assertEquals("第一节 建筑分类", text(row(a, 0), R.id.list_title));
        assertEquals("学习时长：2min", text(row(a, 0), R.id.list_des));
    }

    @Test
    public void cartListed() throws Exception {
        login("13800000001");
        ShopActivity a = loaded(ShopActivity.class, null, 1);
        assertEquals("建筑防火", text(row(a, 0), R.id.list_title));
        assertEquals("¥199.00", text(row(a, 0), R.id.list_des));
    }

    @Test
    public void ordersListed() throws Exception {
        login("13800000001");
        OrderActivity a = loaded(OrderActivity.class, null, 1);
        assertEquals("消防设施", text(row(a, 0), R.id.list_title));
        // Order number and price share one description, separated by two spaces.
        assertEquals("202405010001  ¥299.00", text(row(a, 0), R.id.list_des));
    }

    @Test
    public void pushMessagesListedNewestFirst() throws Exception {
        login("13800000001");
        // Each message goes straight through MyReceiver as a received JPush custom message with
        // extra type 1. The one received last is expected at row 0.
        for (String m : new String[]{"第一条", "第二条"}) {
            new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_MESSAGE, m).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}"));
        }
        MessageActivity a = loaded(MessageActivity.class, null, 2);
        assertEquals("第二条", text(row(a, 0), R.id.list_title));
        assertEquals("第一条", text(row(a, 1), R.id.list_title));
        // The time column is expected as the stored time formatted with the normal_time pattern,
        // so the expected text is built the same way rather than fixed.
        assertEquals(DateTimeUtil.parseToString(a.list.getJSONObject(0).getString("time"),
                CsUtil.getString(R.string.normal_time)), text(row(a, 0), R.id.list_time));
    }
}
