package com.eldero.health.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldero.health.AppTest;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screen tests: calls to the stub back end as the app makes them, screens, rows. */
public abstract class ScreenTest extends AppTest {

    /** A form post to api/home/PATH with the stored token; the answer's JSON. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://health.example/api/home/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("XX-Token", SharedpUtil.getString(KeyBean.token, ""));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Logs the seed user with this mobile in, as LoginActivity stores it. */
    static void login(String mobile) throws Exception {
        LoginActivity.initMyInfo(post("users/login", "mobile=" + mobile + "&password=123456").getJSONObject("data"), false);
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The next activity the app started. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Row i of a list screen, bound as its RecyclerView binds it. */
    static View row(BaseListActivity a, int i) {
        BaseListActivity.MyRecycleHolder h = a.adapter.createViewHolder(a.list_recycler, 0);
        a.adapter.bindViewHolder(h, i);
        return h.itemView;
    }
}
