/*
 * Launches LogoActivity, checks that it starts MainActivity, then builds MainActivity from that
 * same intent and waits until the stub server's types fill the type bar. It checks how the types
 * are split and that tapping the second bar entry switches the static typeId from "1" to "2". It
 * then prints the texts of every visible view.
 */
package com.eldero.health;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.activities.LogoActivity;
import com.eldero.health.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher, as a user does, and prints what the main screen shows. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensMainScreenWithTheTypesOfTheServer() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final LinearLayout types = main.findViewById(R.id.main_types);
        // The bar is filled from an HTTP answer posted to the main looper, so it is still empty
        // right after setup.
        waitFor(() -> types.getChildCount() > 0);

        // the public type goes into the drop-down list, the others into the type bar
        assertEquals(3, types.getChildCount());
        assertEquals(1, main.others.size());
        assertEquals("1", MainActivity.typeId);
        types.getChildAt(1).performClick();
        assertEquals("2", MainActivity.typeId);

        StringBuilder screen = new StringBuilder();
        texts(main.getWindow().getDecorView(), screen);
        System.out.println("Main screen shows:" + screen);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
