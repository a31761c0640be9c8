/*
 * Drives ThemesActivity under Robolectric: the preview pager and its dot indicator, the hand-over
 * to a launcher preview, the apply button's launcher download and install paths, resuming a
 * partial download, and removing the theme. Background work is waited for with await, which sleeps
 * real time and advances the main looper; slide animations are stepped frame by frame with settle.
 * The local server, started once per run, answers the update query and the download and records
 * each Range header and stats post. setUp clears those queues and flags because they outlive each
 * test. The other test classes also use launch and await.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.launcher.theme.ic.MySlideView2;
import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc520536liu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    static final StandInServer server = StandInServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StatAgent.instance = null;   // it would keep an earlier test's application
        // A test may leave the update answer empty; clearing the flag restores the normal answer,
        // and the queues are emptied so polls see only this test's posts.
        server.emptyUpgrade = false;
        server.events.clear();
        server.ranges.clear();
        // The download checks read the external storage state, so each test starts with storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static ThemesActivity launch() {
        // Builds the activity from the launcher intent; setup runs create, start and resume, and
        // idling then runs whatever those posted.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds, while background threads work. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 25 ms of real time for background threads and advances the looper by
        // 50 ms. After 400 rounds, about 10 s of real sleep, the assertion fails instead of
        // hanging.
        for (int i = 0; !condition.call(); i++) {
            assertTrue(i < 400);
            TimeUnit.MILLISECONDS.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A bare ResolveInfo naming one activity, which is enough for the package manager to resolve
     * an intent to it.
     */
    static ResolveInfo activityOf(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** Runs the slide view's animations a task a frame: they post themselves at the current time. */
    private static void settle() {
        // 150 steps of 16 ms cover 2.4 s of clock time. Running at most one task per step lets an
        // animation that reposts itself at the current time advance one frame at a time; a single
        // idle call would keep running those tasks.
        for (int i = 0; i < 150; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    /** A swipe from one x to another; a slow one rests before it lets go. */
    private static void swipe(View view, float from, float to, boolean fast) {
        // A fast swipe spans 20 ms; a slow one ends 2000 ms after the down event.
        long t = SystemClock.uptimeMillis();
        long end = t + (fast ? 20 : 2000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        // The finger reaches the target 10 ms in, and a second move at the same x comes at the end
        // time. For a slow swipe this gives the velocity tracker a long rest; for a fast one, the
        // whole distance covered in 20 ms reads as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, to, 10, 0));
        settle();
    }

    private static ImageView page(ThemesActivity activity, int index) {
        // Child indices start at 0, while activity.currentPage counts from 1: child 1 is
        // currentPage 2.
        return (ImageView) activity.views.slideView.getChildAt(index);
    }

    private static int dotLevel(ThemesActivity activity, int index) {
        // Level 1 marks the dot of the page on screen and level 0 marks the others.
        return ((ImageView) activity.views.indicator.getChildAt(index)).getDrawable().getLevel();
    }

    private static AlertDialog clickApply(ThemesActivity activity) {
        activity.findViewById(R.id.theme_apply_single).performClick();
        shadowOf(getMainLooper()).idle();
        // Robolectric gives the latest dialog shown, which is an older one if the click showed
        // none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates any missing folders so that upgrade files can be written; the stream overwrites
        // earlier content.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    @Test
    public void showsLocalPreview() {
        ThemesActivity activity = launch();

        assertEquals("zc520536liu", activity.views.title.getText().toString());
        assertEquals("zc | 1.2MB", activity.views.subtitle.getText().toString());
        assertEquals(View.VISIBLE, activity.views.content.getVisibility());
        // Two previews give two pages and two dots, with the first dot lit.
        assertEquals(2, activity.views.slideView.getChildCount());
        assertEquals(2, activity.views.indicator.getChildCount());
        assertEquals(1, dotLevel(activity, 0));
        assertEquals(0, dotLevel(activity, 1));
        assertNotNull(page(activity, 0).getDrawable());
    }

    @Test
    public void handsOverToLauncherPreview() {
        // Once a launcher activity answers the preview action, the app hands over to it instead of
        // showing its own pager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.qihoo360.launcher.theme.preview_v2"),
                activityOf("com.qihoo360.launcher", "com.qihoo360.launcher.Preview"));

        ThemesActivity activity = launch();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.launcher.theme.preview_v2", started.getAction());
        assertEquals("com.qihoo360.launcher", started.getPackage());
        // The launcher learns which theme to preview from this package name.
        assertEquals(activity.getPackageName(), started.getStringExtra("EXTRA_KEY_ID"));
        // The activity finishes itself after the hand-over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesBySwipeAndDot() {
        ThemesActivity activity = launch();

        // A slow 200-pixel drag to the left moves from the first page to the second and loads its
        // preview.
        swipe(activity.views.slideView, 300, 100, false);
        assertEquals(2, activity.currentPage);
        assertNotNull(page(activity, 1).getDrawable());
        assertEquals(0, dotLevel(activity, 0));
        assertEquals(1, dotLevel(activity, 1));

        // Tapping the first dot scrolls back to offset 0 and lights that dot again.
        activity.views.indicator.getChildAt(0).performClick();
        settle();
        assertEquals(1, activity.currentPage);
        assertEquals(0, activity.views.slideView.getScrollX());
        assertEquals(1, dotLevel(activity, 0));
        assertEquals(0, dotLevel(activity, 1));
    }

    @Test
    public void slideEndsOnNearestPageWithinBounds() {
        MySlideView2 slide = launch().views.slideView;
        // The page width in pixels, which is also the scroll offset of the second page.
        int width = slide.getWidth();

        swipe(slide, 100, 300, true);   // nothing before the first page
        assertEquals(0, MySlideView2.getCurrentPage(slide));
        swipe(slide, 200, 150, false);  // a short slow drag snaps back
        assertEquals(0, MySlideView2.getCurrentPage(slide));
        swipe(slide, 200, 150, true);   // a fling goes on to the next page
        assertEquals(1, MySlideView2.getCurrentPage(slide));
        assertEquals(width, slide.getScrollX());
        swipe(slide, 200, 100, true);   // nothing after the last page
        assertEquals(1, MySlideView2.getCurrentPage(slide));
        assertEquals(width, slide.getScrollX());
        swipe(slide, 50, 250, false);   // a slow drag past half a page
        assertEquals(0, MySlideView2.getCurrentPage(slide));
        assertEquals(0, slide.getScrollX());
    }

    /** A theme whose second preview can't be decoded. */
    public static class BrokenPreviewActivity extends ThemesActivity {
        @Override
        protected Bitmap loadBitmap(int index) {
            return index == 1 ? null : super.loadBitmap(index);
        }
    }

    @Test
    public void pagesOntoPreviewThatFailsToLoad() {
        // Built without launch's intent and without idling; setup alone shows the pages.
        ThemesActivity activity = Robolectric.buildActivity(BrokenPreviewActivity.class).setup().get();

        swipe(activity.views.slideView, 300, 100, false);
        assertEquals(2, activity.currentPage);
        // The page still gets a BitmapDrawable, holding a null bitmap, rather than failing.
        assertNull(((BitmapDrawable) page(activity, 1).getDrawable()).getBitmap());
    }

    @Test
    public void applyInstallsDownloadedLauncher() throws Exception {
        ThemesActivity activity = launch();
        // The checksum and file-name preferences describe a finished earlier download. When the
        // file matches the stored checksum, apply installs it directly.
        File apk = Utils.getUpgradeFile("launcher.apk");
        write(apk, server.launcher);
        Utils.putPrefString(activity, "last_downloading_checksum", server.checksum);
        Utils.putPrefString(activity, "last_downloading_filename", "launcher.apk");

        clickApply(activity);
        // ACTION_VIEW on the file's Uri is the install request.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());

        write(apk, "damaged".getBytes());   // a file whose checksum differs is downloaded again
        AlertDialog dialog = clickApply(activity);
        // No install starts, and the dialog offers a new download.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.download_launcher_msg), shadowOf(dialog).getMessage());
    }

    @Test
    public void downloadsAndInstallsLauncher() throws Exception {
        // The permission and a device id let the start event be posted. It is polled first so that
        // the later poll sees the download event.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
        final ThemesActivity activity = launch();
        assertTrue(server.events.poll(10, TimeUnit.SECONDS).events.contains("start"));

        AlertDialog dialog = clickApply(activity);
        assertEquals(activity.getString(R.string.download_launcher), shadowOf(dialog).getTitle());
        // Confirming starts the download off the main thread, so the install intent is awaited.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        final Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);

        // The downloaded file is named after its checksum.
        File apk = Utils.getUpgradeFile(server.checksum + ".apk");
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertTrue(StreamUtils.checksumMatches(apk, server.checksum));
        // An empty Range shows that the download started from byte 0.
        assertEquals("", server.ranges.poll());
        // The download wrote a heartbeat time to preferences less than 4 s ago;
        // anotherThemeDownloadingOnlyInforms treats an older one as stale.
        long heartbeat = activity.getSharedPreferences("launcher_theme_zc520536liu_preferences", 0)
                .getLong("last_downloading_timestamp", 0);
        assertTrue(System.currentTimeMillis() - heartbeat < 4000);
        assertTrue(server.events.poll(10, TimeUnit.SECONDS).events.contains("theme.download"));
    }

    @Test
    public void downloadChecksFailWithoutDownloading() throws Exception {
        final ThemesActivity activity = launch();
        // An empty update answer makes the check fail. Its toast comes from background work, hence
        // await.
        server.emptyUpgrade = true;
        click(clickApply(activity), DialogInterface.BUTTON_POSITIVE);
        await(() -> activity.getString(R.string.download_checking_error).equals(ShadowToast.getTextOfLatestToast()));

        // With storage removed, the dialog reports that it can't write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(clickApply(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.download_error_not_writeable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no active network, the connection check fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(clickApply(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.download_checking_connection_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // None of the three attempts reached the launcher download, whose requests alone fill
        // ranges.
        assertNull(server.ranges.poll());
    }

    @Test
    public void anotherThemeDownloadingOnlyInforms() {
        ThemesActivity activity = launch();
        // A download flag with a heartbeat 1 s old means another theme is downloading. Apply then
        // only informs, and confirming starts nothing.
        Utils.putPrefBoolean(activity, "isDownloading", true);
        Utils.putPrefLong(activity, "last_downloading_timestamp", System.currentTimeMillis() - 1000);
        AlertDialog dialog = clickApply(activity);
        assertEquals(activity.getString(R.string.is_downloading_msg), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(server.ranges.poll());

        // a heartbeat older than 4 s is stale
        Utils.putPrefLong(activity, "last_downloading_timestamp", System.currentTimeMillis() - 5000);
        assertEquals(activity.getString(R.string.download_launcher_msg), shadowOf(clickApply(activity)).getMessage());
    }

    @Test
    public void resumesPartialDownload() throws Exception {
        // The file holds the first 5 launcher bytes, so the manager asks for the rest with
        // bytes=5-.
        File file = new File(app.getCacheDir(), "partial.apk");
        write(file, java.util.Arrays.copyOf(server.launcher, 5));
        final DownloadTask[] ended = new DownloadTask[1];
        // The callback records the task only on success; a failure leaves null, and await then
        // runs to its limit.
        DownloadManager manager = new DownloadManager(app, "Downloading", file,
                "http://upgrade.mobile.example/launcher.apk", "test", (task, success) -> ended[0] = success ? task : null, null);
        manager.start();
        // One task runs the posted start, after which one notification is shown.
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        await(() -> ended[0] != null);

        assertEquals("bytes=5-", server.ranges.poll());
        // The kept bytes plus the rest served from byte 5 must together match the full checksum.
        assertTrue(StreamUtils.checksumMatches(file, server.checksum));
        // The notification is gone once the download ends.
        assertEquals(0, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void removesTheme() throws Exception {
        final ThemesActivity activity = launch();
        activity.findViewById(R.id.theme_remove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.theme_confirm_remove), shadowOf(dialog).getMessage());
        // Cancelling closes the dialog. The real 200 ms pause gives any background work time to
        // start an activity, and none is expected.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        TimeUnit.MILLISECONDS.sleep(200);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.theme_remove).performClick();
        // Confirming leads, through awaited background work, to an uninstall request for this
        // package.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        final Intent[] uninstall = new Intent[1];
        await(() -> (uninstall[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DELETE, uninstall[0].getAction());
        assertEquals("package:" + activity.getPackageName(), uninstall[0].getDataString());
    }
}
