/*
 * Shows a theme package's preview screens, or hands off to a launcher's preview activity when one
 * resolves. On create and on every resume, startPreview either starts that external preview and
 * finishes, or builds the in-app screen: titles, one ImageView per preview asset in a slide view,
 * and a page indicator. Paging keeps at most five decoded bitmaps in a ring of slots keyed by page
 * index mod 5, loading the current page and its two neighbours. The apply button installs a
 * bundled asset, installs an already downloaded file whose checksum matches, or offers a download
 * dialog. Helper classes drive the download through the static accessors, sharing the handler,
 * upgradeInfo and downloading flag.
 */
package com.qihoo360.launcher.theme.ic;

import app.host.plugin.entry.DialogLauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qihoo360.launcher.theme.zc520536liu.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import monitor.in.app.Monitor;

import unnamed.ThemeViews;
import unnamed.UpgradeChecker;
import unnamed.DownloadCallback;
import unnamed.StreamUtils;
import unnamed.SlideListener;
import unnamed.Utils;
import unnamed.ThemeSelectCallback;
import unnamed.DownloadClickListener;
import unnamed.StatsManager;
import unnamed.RemoveThemeDialogListener;
import unnamed.ThemesHandler;
import unnamed.DialogCancelListener;
import unnamed.ThemeCheckThread;
import unnamed.UpgradeInfo;
import unnamed.ThemePackageInfo;

import report.sdk.client.stats.core.Reporter;

import tracker.sdk.client.Tracker;

public class ThemesActivity extends Activity implements SlideListener, View.OnClickListener {

    private static final int CACHE_SIZE = 5;
    /**
     * Holds, for each cache slot, the page index whose bitmap it keeps, or -1 when empty. A page
     * always uses slot index % CACHE_SIZE.
     */
    private int cachedPositions[] = new int[CACHE_SIZE];
    private Bitmap bitmapCache[] = new Bitmap[CACHE_SIZE];
    private List<String> imagePaths = null;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Filled from the requiredLauncher manifest metadata. A value starting with com.qihoo360
     * limits preview lookup and launch to that package.
     */
    private String requiredLauncherPackage = "";
    public ThemePackageInfo themeData;
    private boolean firstStart = false;
    /**
     * This value is 1-based: goToPage stores position + 1, and clearBitmaps resets it to 1.
     */
    public int currentPage = 1;
    private boolean downloading = false;
    public ProgressDialog progressDialog = null;


    private UpgradeInfo upgradeInfo;
    public ThemeViews views;


    private Handler handler = new ThemesHandler(ThemesActivity.this);

    // Accessors used by the helper classes in the unnamed package
    public static Handler getHandler(ThemesActivity activity) {
        return activity.handler;
    }

    public static UpgradeInfo setUpgradeInfo(ThemesActivity activity, UpgradeInfo upgradeInfo) {
        activity.upgradeInfo = upgradeInfo;
        return upgradeInfo;
    }

    public static void goToPage(ThemesActivity activity, int position) {
        activity.goToPage(position);
    }

    public static void startDownloadFor(ThemesActivity activity, String message, Context context) {
        activity.startDownloadFor(message, context);
    }

    public static void setDownloadingState(ThemesActivity activity, boolean downloading) {
        activity.setDownloadingState(downloading);
    }

    public static boolean isPackageDownloading(ThemesActivity activity, String packageName) {
        return activity.isPackageDownloading(packageName);
    }

    public static void checkStorageAndDownload(ThemesActivity activity) {
        activity.checkStorageAndDownload();
    }

    public static UpgradeInfo getUpgradeInfo(ThemesActivity activity) {
        return activity.upgradeInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.show(this);
        Reporter.show(this);
        DialogLauncher.show(this);
        Monitor.show(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be read before startPreview, because both preview resolution and the launch intent
        // depend on it.
        requiredLauncherPackage = Utils.getMetaData(this, "requiredLauncher");

        startPreview();

        StatsManager.init(getApplicationContext());
        // The flag defaults to true and is immediately stored as false, so the start event is sent
        // only on the first run.
        firstStart = Utils.getPrefBoolean(this, "FIRST_START_FLAG", true);
        if (firstStart) {
            Utils.putPrefBoolean(this, "FIRST_START_FLAG", false);
            StatsManager.sendStartEvent();
        }
    }

    /**
     * This runs from both onCreate and onResume. When no preview activity resolves, the in-app
     * views are rebuilt on every resume. Message 3 goes to the handler in either case.
     */
    private void startPreview() {
        if (isPreviewAvailable()) {
            launchPreview();
        } else {
            initViews();
        }
        handler.sendEmptyMessage(3);
    }

    /**
     * finish is reached only after startActivity returns. If it throws, for example because no
     * activity in the required package matches, the in-app preview is built instead.
     */
    private void launchPreview() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.qihoo360.launcher.theme.preview_v2");//Action for preview launcher
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("REMOVE_WHEN_THE_ENTER_IN_CONFIGURATION_DISABLED", true);
            intent.putExtra("EXTRA_KEY_ID", getPackageName());
            if (isQihooLauncher()) {
                intent.setPackage(requiredLauncherPackage);
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            initViews();
        }
    }

    /**
     * The order matters. themeData must exist before the titles are set, views must exist before
     * loadThemeImages calls clearBitmaps, and imagePaths must be filled before setupIndicator
     * reads its size.
     */
    private void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.theme_preview);

        themeData = new ThemePackageInfo(this, getPackageName());

        for (int i = 0; i < CACHE_SIZE; i++) {
            cachedPositions[i] = -1;
            bitmapCache[i] = null;
        }

        views = new ThemeViews(this);
        updateTitles();
        loadThemeImages();
        setupIndicator();
        showContent();
        notifyLoaded();
    }

    private boolean isPreviewAvailable() {
        return hasPreviewActivity();
    }

    private boolean hasPreviewActivity() {
        return isIntentResolvable(new Intent("com.qihoo360.launcher.theme.preview_v2"));
    }

    /**
     * For a com.qihoo360 required launcher, only an activity in exactly that package counts.
     * Otherwise any matching activity makes the intent resolvable.
     */
    private boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
        boolean result;
        if (isQihooLauncher()) {
            result = false;
            if (availableActivities != null) {
                for (ResolveInfo ri : availableActivities) {
                    if (ri.activityInfo != null && ri.activityInfo.packageName != null
                            && ri.activityInfo.packageName.equals(requiredLauncherPackage)) {
                        result = true;
                        break;
                    }
                }
            }
       } else {
            result = !availableActivities.isEmpty();
        }
        return result;
    }

    private boolean isQihooLauncher() {
        return requiredLauncherPackage != null && requiredLauncherPackage.startsWith("com.qihoo360");
    }

    /**
     * The "-1" default marks a value that was never recorded. The result is true only when both
     * the checksum and the filename are recorded and the file's checksum matches.
     */
    private boolean hasPendingDownload() {
        String checksum = Utils.getPrefString(this, "last_downloading_checksum", "-1");
        String filename = Utils.getPrefString(this, "last_downloading_filename", "-1");
        boolean match = false;
        if (!"-1".equals(checksum) && !"-1".equals(filename)) {
            match = StreamUtils.checksumMatches(Utils.getUpgradeFile(filename), checksum);
        }
        return match;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.dismissProgressDialog(progressDialog, ThemesActivity.this);
        progressDialog = null;

        // Bitmaps are freed only when the activity is finishing in in-app mode. When a preview
        // activity resolves, initViews may never have run.
        if (isFinishing() && !isPreviewAvailable()) {
            clearBitmaps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    /**
     * Every bitmap is recycled and each slot reset to -1. imageViews is emptied too, so showImage
     * must not run until loadThemeImages adds views again.
     */
    private void clearBitmaps() {
        views.slideView.reset();
        imageViews.clear();
        currentPage = 1;

        for (int i = 0; i < CACHE_SIZE; i++) {
            cachedPositions[i] = -1;

            Bitmap bitmap = bitmapCache[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapCache[i] = null;
        }
    }

    protected void updateTitles() {
        views.title.setText(themeData.getName());
        views.subtitle.setText(themeData.getAuthor() + " | " + themeData.getSize());
    }

    /**
     * One full-screen ImageView is created per preview path, with no bitmap yet. showImage decodes
     * lazily, so memory stays bounded by the five cache slots.
     */
    protected void loadThemeImages() {
        clearBitmaps();

        List<String> imagePaths = themeData.listPreviews();
        this.imagePaths = imagePaths;
        if (imagePaths != null) {
            for (int i = 0; i < imagePaths.size(); i++) {
                ImageView imgView = new ImageView(this);
                imageViews.add(imgView);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                views.slideView.addView(imgView, params);
            }
        }
    }

    protected void setupIndicator() {
        // The indicator gets one item per preview, with the first selected, matching currentPage
        // 1.
        views.indicator.setup(imagePaths.size(), 0, new ThemeSelectCallback(ThemesActivity.this));
    }

    protected void showContent() {
        views.content.setVisibility(View.VISIBLE);
    }

    protected void notifyLoaded() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSlideStateChanged(MySlideView2 slideView, int state) {
    }

    @Override
    public void onSlidePositionChanged(MySlideView2 slideView, int state, int position) {
        // Only state 4 with a position inside the slide view's children moves the page.
        if (state == 4) {
            if (position >= 0 && position < slideView.getChildCount()) {
                goToPage(position);
            }
        }
    }

    /**
     * Example: position 2 sets currentPage to 3 and loads pages 2, 3 and 1. These are three
     * consecutive indexes, so they use three distinct slots. On the first or last page, one call
     * falls outside the range and is ignored by showImage.
     */
    private void goToPage(int position) {
        currentPage = position + 1;
        showImage(currentPage - 1);
        showImage(currentPage);
        showImage(currentPage - 2);
        views.indicator.select(position);
    }

    // Loads the image for this index into the cache and shows it
    public void showImage(int index) {
        if (index >= 0 && index < views.slideView.getChildCount()) {
            // Example: index 7 uses slot 2. If slot 2 held page 2, that bitmap is recycled, page
            // 2's view is cleared, and page 7 is decoded into the slot.
            final int row = index % CACHE_SIZE;
            Bitmap bm = bitmapCache[row];
            int cachedIndex = cachedPositions[row];
            if (cachedIndex != index) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }

                if (cachedIndex != -1) {
                    // The evicted page's view is cleared so it never keeps drawing the bitmap that
                    // was just recycled.
                    imageViews.get(cachedIndex).setImageBitmap(null);
                }

                bitmapCache[row] = bm = loadScaledBitmap(index);
                // The slot records the index even when decoding failed and bm is null. A failed
                // page is therefore not retried until its slot is taken by another page.
                cachedPositions[row] = index;
            }

            // This also runs on a cache hit, reattaching the cached bitmap to its view.
            ImageView view = imageViews.get(index);
            view.setImageBitmap(bm);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    protected Bitmap loadBitmap(int index) {
        Bitmap bm = null;

        try
        {
            // Previews are read as assets of the theme package's own context. Any failure, from a
            // missing package to a bad asset, yields null.
            String path = imagePaths.get(index);
            Context context = createPackageContext(themeData.getPackageName(), 0);
            InputStream stream = null;
            AssetManager am = context.getAssets();
            try {
                stream = am.open(path);
                bm = BitmapFactory.decodeStream(stream);
            } finally {
                // The stream is closed whether decoding succeeds or throws.
                StreamUtils.closeQuietly(stream);
            }
        } catch (Exception ex)
        {
            bm = null;
        }
        return bm;
    }

    private Bitmap loadScaledBitmap(int index) {
        Bitmap loadedBitmap = loadBitmap(index);
        // The image is scaled to 0.7. A preview that fails to load leaves its page empty.
        if (loadedBitmap == null) {
            return null;
        }
        Bitmap bp = Utils.scaleBitmap(this, loadedBitmap, 0.7f);
        loadedBitmap.recycle();
        return bp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed again here because the activity can be destroyed while a
        // download dialog is open.
        Utils.dismissProgressDialog(progressDialog, ThemesActivity.this);
        progressDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View view) {
        // The apply button does nothing while a preview activity resolves. Otherwise, if a bundled
        // asset exists at that path, a timestamp is stored and the asset is installed; if not,
        // applyTheme decides.
        switch (view.getId()) {
            case R.id.theme_remove:
                removeTheme();
                break;
            case R.id.theme_apply_single:
                progressDialog = null;

                if (!isPreviewAvailable()) {
                    String launcherPath = "attachment/launcher.mp3";
                    if (Utils.hasAsset(this, launcherPath)) {
                        Utils.putPrefLong(this, "time", System.currentTimeMillis());
                        Utils.installAsset(ThemesActivity.this, launcherPath);
                    } else {
                        applyTheme();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A verified earlier download is installed directly after the downloading state is cleared.
     * Without one, a dialog appears. If this app or another theme app reports an active download,
     * it shows an "is downloading" message with OK; otherwise it offers to start downloading. The
     * listener receives the same flag.
     */
    private void applyTheme() {
        if (hasPendingDownload()) {
            setDownloadingState(false);
            Utils.putPrefLong(this, "time", System.currentTimeMillis());
            String filename = Utils.getPrefString(this, "last_downloading_filename", "-1");
            Utils.installApk(ThemesActivity.this, Utils.getUpgradeFile(filename));
        } else {
            boolean alreadyDownloading = hasDownloaderApp() || downloading;
            Utils.showAlertDialog(ThemesActivity.this,
                    getString(alreadyDownloading ? R.string.is_downloading : R.string.download_launcher),
                    getString(alreadyDownloading ? R.string.is_downloading_msg : R.string.download_launcher_msg),
                    getString(alreadyDownloading ? android.R.string.ok : R.string.theme_begin_download),
                    new DownloadClickListener(ThemesActivity.this, alreadyDownloading), new DialogCancelListener(ThemesActivity.this));
        }
    }

    /**
     * Every app resolving the apk_action intent is checked, and the loop stops at the first one
     * reporting an active download.
     */
    private boolean hasDownloaderApp() {
        PackageManager packageManager = getPackageManager();
        Intent apkAction = new Intent();
        apkAction.setAction("net.qihoo.launcher.theme.apk_action");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(apkAction, 0);
        int size = activities.size();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            if (isPackageDownloading(activityInfo.packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Reads the other package's preferences named launcher_theme_<last package
     * segment>_preferences. A download counts only if its flag is set and its timestamp is under
     * 4000 ms old. Example: 3 s ago gives true, 5 s ago gives false, and a missing timestamp of -1
     * gives false. An unknown package gives false.
     */
    private boolean isPackageDownloading(String packageName) {
        boolean result = false;
        try {
            Context context = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences appPrefs = context.getSharedPreferences("launcher_theme_" + Utils.getLastSegment(packageName) + "_preferences",
                    Context.MODE_WORLD_READABLE);
            if (appPrefs != null && appPrefs.getBoolean("isDownloading", false)) {
                long time = appPrefs.getLong("last_downloading_timestamp", -1);
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - time < 4000L) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Storage is checked before the network. Either failure shows an error, clears the downloading
     * state and sends message 5. Only when both pass is ThemeCheckThread started.
     */
    private void checkStorageAndDownload() {
        if (!Utils.isExternalStorageMounted()) {
            Utils.showAlertDialog(ThemesActivity.this,
                    getString(R.string.download_error), getString(R.string.download_error_not_writeable));
            setDownloadingState(false);
            handler.sendEmptyMessage(5);
        } else if (!Utils.isNetworkConnected(this)) {
            Utils.showAlertDialog(ThemesActivity.this,
                    getString(R.string.download_error),
                    getString(R.string.download_checking_connection_failed));
            setDownloadingState(false);
            handler.sendEmptyMessage(5);
        } else {
            new ThemeCheckThread(ThemesActivity.this).start();
        }
    }

    protected void removeTheme() {
        RemoveThemeDialogListener dialogListener = new RemoveThemeDialogListener(ThemesActivity.this);
        // The same listener receives both the OK and the cancel button.
        Utils.showAlertDialog(ThemesActivity.this, getString(R.string.theme_remove), getString(R.string.theme_confirm_remove), getString(android.R.string.ok), dialogListener,getString(android.R.string.cancel),dialogListener);
    }

    private void startDownloadFor(String message, Context context) {
        // upgradeInfo must already have been set through setUpgradeInfo. When it is null, message
        // 5 is sent and no download starts.
        UpgradeInfo info = this.upgradeInfo;
        if(info==null) {
            handler.sendEmptyMessage(5);
            return;
        }
        UpgradeChecker.download(ThemesActivity.this,info,new DownloadCallback(ThemesActivity.this,info,context));
    }

    /**
     * The flag is also stored in this app's preferences under isDownloading. Turning it on
     * replaces any open progress dialog with a new one.
     */
    private void setDownloadingState(boolean downloading) {
        this.downloading = downloading;
        Utils.putPrefBoolean(this, "isDownloading", downloading);
        if (downloading) {
            Utils.dismissProgressDialog(progressDialog, ThemesActivity.this);
            progressDialog = Utils.showProgressDialog(ThemesActivity.this, getString(R.string.theme_begin_download),
                    getString(R.string.is_downloading), true, true);
        } else {
            Utils.dismissProgressDialog(progressDialog, ThemesActivity.this);
        }
    }
}
