/*
 * Checks the smaller personal screens one at a time: nickname editing, the photo picker, the
 * settings entries and logout, the address form with its region wheel, and the web page screen.
 * Results are read from the activity shadow's result code and intent, and launched screens through
 * next(). Data saved to the server is checked by posting back to the stub.
 */
package com.eldero.health.activities;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalScreensTest extends ScreenTest {

    @Test
    public void changeNickReturnsTextAndRefusesEmpty() {
        ChangeNickActivity a = start(ChangeNickActivity.class, intent(ChangeNickActivity.class)
                .putExtra("text", "张三").putExtra("title", "修改昵称"));
        assertEquals("修改昵称", a.titlebar_text.getText().toString());
        assertEquals("张三", a.nick_text.getText().toString());
        // A lone space is refused as empty, with please_input followed by the screen title.
        a.nick_text.setText(" ");
        a.nick_save.performClick();
        assertFalse(a.isFinishing());
        assertEquals(CsUtil.getString(R.string.please_input) + "修改昵称", ShadowToast.getTextOfLatestToast());
        a.nick_text.setText("小张");
        a.nick_save.performClick();
        assertTrue(a.isFinishing());
        // 1237 is the code MainActivityTest delivers to the me tab along with the new text.
        assertEquals(1237, shadowOf(a).getResultCode());
        assertEquals("小张", shadowOf(a).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void photoTapReturnsItsPath() throws Exception {
        // Three files go into the public pictures directory, and only the two images appear in the
        // grid, whatever the case of the extension.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.PNG", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        CSPhotoActivity a = start(CSPhotoActivity.class, null);
        GridView grid = a.photo_grid;
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping cell 1 makes its path the only entry of the static selectList and ends the
        // screen with 3001.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.itemClick).performClick();
        assertEquals(3001, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(1, CSPhotoActivity.selectList.size());
        assertEquals(grid.getAdapter().getItem(1), CSPhotoActivity.selectList.get(0));
    }

    @Test
    public void settingEntriesAndLogout() {
        SettingActivity a = start(SettingActivity.class, null);
        a.set_fankui.performClick();
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        a.set_address.performClick();
        assertEquals(AddressActivity.class.getName(), next().getComponent().getClassName());
        a.set_logout.performClick();
        // Logout starts no screen; it only ends this one with 1235.
        assertEquals(1235, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressLoadsPicksAndSaves() throws Exception {
        login("13800000001");
        // Seeds the stored region data from the address_utf.json asset, read whole through the \A
        // delimiter, so the wheel has regions to show.
        SharedpUtil.putString(KeyBean.add, new Scanner(
                RuntimeEnvironment.getApplication().getAssets().open("address_utf.json"), "UTF-8").useDelimiter("\\A").next());
        // the address's name, phone and home travel by https only
        final Set<String> hosts = new HashSet<>();
        // Wraps the default proxy selector to record the scheme and host of each URI it is asked
        // about, then delegates to the previous selector.
        final ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                hosts.add(uri.getScheme() + "://" + uri.getHost());
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        final AddressActivity a = start(AddressActivity.class, null);
        // A filled phone field marks the saved address as loaded.
        waitFor(() -> a.address_phone.getText().length() > 0);
        // With no consignee name, submit is refused with please_input followed by the name label.
        a.address_submit.performClick();
        assertEquals(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.address_name),
                ShadowToast.getTextOfLatestToast());
        a.address_name.setText("张三");

        a.address_address.performClick();
        ((ViewGroup) a.addressWheel.getChildAt(0)).getChildAt(1).performClick();
        // Tapping the second cell of the wheel's first column fills address_address with a
        // non-empty area.
        String area = a.address_address.getText().toString();
        assertFalse(area.isEmpty());
        a.address_detail.setText("一号楼");
        a.address_submit.performClick();
        // Waits until the stub returns the new detail, then checks that the name and area were
        // saved under consignee and more.
        waitFor(() -> "一号楼".equals(post("users/address", "").getJSONObject("data").optString("address")));
        JSONObject saved = post("users/address", "").getJSONObject("data");
        assertEquals("张三", saved.getString("consignee"));
        assertEquals(area, saved.getString("more"));
        // The previous selector is restored before the host assertions, so a failing assertion
        // does not leave the recorder in place.
        ProxySelector.setDefault(proxies);
        // The back end host must have been reached over https and never over plain http.
        assertTrue(hosts.contains("https://health-api.example"));
        assertFalse(hosts.contains("http://health-api.example"));
    }

    @Test
    public void webShowsTitleAndPage() {
        // A webview value of 1 with a title and a URL shows that title and loads exactly that URL.
        WebActivity a = start(WebActivity.class, intent(WebActivity.class).putExtra("webview", 1)
                .putExtra("webviewtitle", "试题详情").putExtra("webviewurl", "http://health.example/h5/detail?id=1"));
        assertEquals("试题详情", a.titlebar_text.getText().toString());
        assertEquals("http://health.example/h5/detail?id=1", shadowOf(a.webview).getLastLoadedUrl());
    }
}
