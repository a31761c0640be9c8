package com.qihoo360.launcher.theme.ic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start("launcher build 2".getBytes());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ThemesActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static ImageView page(ThemesActivity activity, int index) {
        return (ImageView) activity.views.slideView.getChildAt(index);
    }

    private static int dotLevel(ThemesActivity activity, int index) {
        return ((ImageView) activity.views.indicator.getChildAt(index)).getDrawable().getLevel();
    }

    @Test
    public void showsLocalPreview() {
        ThemesActivity activity = launch();

        assertEquals("zc520536liu", activity.views.title.getText().toString());
        assertEquals("zc | 1.2MB", activity.views.subtitle.getText().toString());
        assertEquals(View.VISIBLE, activity.views.content.getVisibility());
        assertEquals(2, activity.views.slideView.getChildCount());
        assertEquals(2, activity.views.indicator.getChildCount());
        assertEquals(1, dotLevel(activity, 0));
        assertEquals(0, dotLevel(activity, 1));
        assertNotNull(page(activity, 0).getDrawable());
    }

    @Test
    public void handsOverToLauncherPreview() {
        ResolveInfo preview = new ResolveInfo();
        preview.activityInfo = new ActivityInfo();
        preview.activityInfo.packageName = "com.qihoo360.launcher";
        preview.activityInfo.name = "com.qihoo360.launcher.Preview";
        preview.activityInfo.applicationInfo = new ApplicationInfo();
        preview.activityInfo.applicationInfo.packageName = "com.qihoo360.launcher";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.qihoo360.launcher.theme.preview_v2"), preview);

        ThemesActivity activity = launch();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.launcher.theme.preview_v2", started.getAction());
        assertEquals("com.qihoo360.launcher", started.getPackage());
        assertEquals(activity.getPackageName(), started.getStringExtra("EXTRA_KEY_ID"));
        assertTrue(activity.isFinishing());
    }
}
