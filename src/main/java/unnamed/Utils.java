/*
 * Static helpers shared across the app. They cover dialogs and toasts that skip finishing
 * activities, package and APK queries, install and uninstall intents, shared preferences, HTTP
 * client and request setup, device and screen details, and asset access. Every preference helper
 * uses one file name, built once from the package name and cached in prefsName. Storage paths are
 * built from the external storage root plus a fixed app folder, and the upgrade and asset-install
 * helpers build on that. A single static Toast is reused for every message. Many methods return
 * null, -1, false or an empty string on a failed lookup instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class Utils {
	/**
	 * Shows a progress dialog. Showing may fail while the app is in the
	 * background; such failures are logged and ignored.
	 * 
	 * @return null if the context is an activity in finishing.
	 * */
	public static ProgressDialog showProgressDialog(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		// Nothing is created for a finishing activity, so callers must handle the null.
		if (isActivityFinishing(context)) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnKeyListener(new SearchKeyListener());
		try {
			// The dialog is returned even when show failed, so callers cannot assume it is
			// visible.
			dialog.show();
		} catch (Throwable e) {
			Log.d("Utils", "Show progress dialog failed and safe ignored.", e);
		}
		return dialog;
	}
	
	public static void dismissProgressDialog(ProgressDialog dialog, Context context) {
		// When the activity is finishing, the dialog is left untouched, because dismissing it then
		// can fail.
		if(isActivityFinishing(context)){
			Log.e("Utils", "[Silent Exception] Activity finished. No need to Dismiss progress dialog ");
			return ;
		}
		
		// A null or already hidden dialog is skipped, so repeated calls do nothing harmful.
		if(dialog != null && dialog.isShowing()){
			try{
				dialog.dismiss();
			}catch(RuntimeException e){
				Log.e("Utils", "[Silent Exception] Dismiss progress dialog failed. ", e);
			}
		}
	}

	/**
	 * @return the last segment of dot separated string. worked like File.getName()
	 * */
	public static String getLastSegment(String pkg) {
		// The dot is escaped because split takes a regex. "com.example.app" gives "app", and a
		// string with no dot is returned whole. Trailing empty parts are dropped, so "a.b." gives
		// "b", while an empty string gives "".
		String[] segs = pkg.split("\\.");
		return segs[segs.length - 1];
	}
	
	public static String appendQueryParam(String url, String key, String value) {
		// Uses '?' only when the URL has none yet. For example, "/x" becomes "/x?k=v" and "/x?a=1"
		// becomes "/x?a=1&k=v". Key and value are inserted as given.
		if (url.indexOf("?") == -1) {
			return url + "?" + key + "=" + value;
		}
		return url + "&" + key + "=" + value;
	}

	/**
	 * Starts the uninstallation, unless the package is a system package or
	 * is not found.
	 * 
	 * @param context
	 * @param pkgName
	 */
	public static void startUninstall(Activity context, String pkgName,int reqCode) {
		final Intent uninstall = createUninstallIntent(context, pkgName);
		// A system or missing package yields no intent, and then nothing is started and nothing is
		// reported.
		if (uninstall != null) {
			context.startActivityForResult(uninstall, reqCode);
		}
	}

	/**
	 * @param context
	 * @param pkgName
	 * @return null if the package is system package and could not be 
	 * 	       uninstalled, or the package is not found.
	 */
	private static Intent createUninstallIntent(Context context, String pkgName) {
		PackageManager manager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = manager.getApplicationInfo(
					pkgName, 0);
			// Tests the FLAG_SYSTEM bit, so both preinstalled and updated system apps are refused.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_DELETE);
		// The "package:" URI tells the ACTION_DELETE handler which package to remove.
		i.setData(Uri.parse("package:" + pkgName));
		return i;
	}

	/**
	 * @param context
	 * @param pkgName
	 * @return read the asset as plain text.
	 */
	public static String readAssetText(Context context, String pkgName, String assetsFile) {
		InputStream is = null;
		// Opens the asset through a context made for pkgName, so that package must be installed. A
		// missing package or an unreadable file both return null.
		try {
			is = getPackageAssets(context, pkgName).open(assetsFile);
			return StreamUtils.readString(is);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(is);
		}
	}

	/**
	 * @param context
	 * @param apkFile
	 */
	public static void installApk(Context context, File apkFile) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets this start from a non-activity context, and REORDER_TO_FRONT brings an
		// existing installer activity forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static String getDeviceId(Context context) {
		String devId = "";
		// Returns "" if getting the telephony service or the id throws, but a null id from the
		// manager is passed through unchanged. Callers such as EventReporter check for both.
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			devId = manager.getDeviceId();
		} catch (Exception ex) {
		}
		return devId;
	}
	
	public static InputStream getResponseStream(HttpResponse response) throws IOException {
		if (response == null) {
			return null;
		}
		// The stream is wrapped in a gzip decoder only when Content-Encoding equals "gzip",
		// ignoring case. This pairs with the Accept-Encoding header added by createHttpRequest.
		InputStream is = response.getEntity().getContent();
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	public static File getUpgradeFile(String filename) {
		return new File(getUpgradeDir(), filename);
	}

	public static String getUpgradeDir() {
		return resolveAppPath("upgrade/");
	}

	public static String resolveAppPath(String path) {
		// Plain concatenation: the root already ends with '/', so path should not start with one.
		// "upgrade/" yields the upgrade folder under the app root.
		return getAppRootDir() + path;
	}

	public static String getAppRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplehome/";
	}
	
	
	public static void putPrefLong(Context context, String key, long val) {
		// Every preference write opens the shared file by its cached name and commits
		// synchronously before returning.
		SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong(key, val);
		prefEditor.commit();
	}
	
	public static boolean getPrefBoolean(Context mContext, String key, boolean def) {
		SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(mContext), Context.MODE_WORLD_READABLE);
		return prefs.getBoolean(key, def);
	}
	
	public static void putPrefBoolean(Context mContext, String key, boolean value) {
		SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(mContext), Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	public static String getPrefString(Context mContext, String key, String def) {
		SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(mContext), Context.MODE_WORLD_READABLE);
		return prefs.getString(key, def);
	}
	
	public static void putPrefString(Context mContext, String key, String value) {
		SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(mContext), Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	
	private static String prefsName = null;
	
	private static String getPrefsName(Context context) {
		// Computed once from the first context passed, and later contexts are ignored. For
		// example, package "com.example.theme" gives "launcher_theme_theme_preferences".
		if (prefsName == null) {
			prefsName = "launcher_theme_" + getLastSegment(context.getPackageName()) + "_preferences";
		}
		return prefsName;
	}

	/**
	 * Shows an alert dialog; each button is added only when its text is not null.
	 * 
	 * @return null if the context is an activity in finishing.
	 * */
	public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
			DialogInterface.OnClickListener onPositiveClickListener, CharSequence negativeText,
			DialogInterface.OnClickListener onNegativeClickListener, 
			CharSequence neutralText,
			DialogInterface.OnClickListener onNeutralClickListener, DialogInterface.OnCancelListener onCancelClickListener) {
		// As with the progress dialog, a finishing activity gets null and no builder is made.
		if (isActivityFinishing(context)) {
			return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(title != null)builder.setTitle(title);
		if(message != null)builder.setMessage(message);
		
		// Passing a null label omits that button entirely, and its listener is then ignored.
		if(positiveText != null)builder.setPositiveButton(positiveText, onPositiveClickListener);
		if(negativeText != null)builder.setNegativeButton(negativeText, onNegativeClickListener);
		if(neutralText!=null)builder.setNeutralButton(neutralText, onNeutralClickListener);
		if(onCancelClickListener!=null)builder.setOnCancelListener(onCancelClickListener);
		builder.setOnKeyListener(new SearchKeyFilter());
		// show creates the dialog and displays it in one step, returning the shown instance.
		return builder.show();
	}
	
	/**
	 * @param context
	 * @return true if the context is activity in finishing
	 */
	public static boolean isActivityFinishing(Context context) {
		// A context that is not an Activity, such as an application context, is never treated as
		// finishing.
		return context instanceof Activity && ((Activity)context).isFinishing();
	}
	
	public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message) {
		// Convenience overloads fill the remaining arguments with nulls, so those buttons and
		// listeners are left out.
		return showAlertDialog(context, title, message, null, null, null, null, null, null, null);
	}
	
	public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, DialogInterface.OnClickListener ok, DialogInterface.OnCancelListener cancel) {
		return showAlertDialog(context, title, message, positiveText, ok, null, null, null, null, cancel);
	}

	public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
			DialogInterface.OnClickListener ok, CharSequence negativeText, DialogInterface.OnClickListener cancel) {
		return showAlertDialog(context, title, message, positiveText, ok, negativeText, cancel, null, null, null);
	}

	public static boolean isExternalStorageMounted() {
		final String status = Environment.getExternalStorageState();
		// Only fully mounted storage counts; read-only media returns false because mountedStates
		// holds just MEDIA_MOUNTED.
		return mountedStates.contains(status);
	}

	private static Toast toast;

	public static void showToast(Context context, int resId, int duration) {
		// Any duration other than LENGTH_LONG, including raw millisecond values, falls back to
		// LENGTH_SHORT.
		int actualDuration = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		// The first call builds the toast on the application context. Later calls cancel and reuse
		// it, so quick successive calls replace the shown message instead of queueing.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId,
					actualDuration);
		} else {
			toast.cancel();
			toast.setText(resId);
			toast.setDuration(actualDuration);
		}
		toast.show();
	}

	public static void showToastShort(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}
	
	public static String getAppName(Context context){
		return context.getResources().getString(com.qihoo360.launcher.theme.zc520536liu.R.string.application_name);
	}
	public static Bitmap scaleBitmap(Context context, Bitmap src, float factor) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		final int dstWidth = dm.widthPixels;
		// The target width is the screen width, and the height keeps the source aspect ratio. For
		// example, a 720-pixel screen and a 360x480 source give a height of 960. With factor 1
		// both scales are 2.0, so the result is 720x960; with factor 0.5 both are 1.0.
		int dstHeight = src.getHeight() * dstWidth / src.getWidth();
		int width = src.getWidth();
		int height = src.getHeight();
		final Matrix matrix = new Matrix();
		// Each target size times factor is truncated to an int before dividing, so scales come
		// from whole pixel counts.
		final float scaleWidth = ((int) (dstWidth * factor)) / ((float) width);
		final float scaleHeight = ((int) (dstHeight * factor)) / ((float) height);
		matrix.postScale(scaleWidth, scaleHeight);
		return createBitmapSafe(src, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap createBitmapSafe(Bitmap source, int x, int y, int width, int height,
            Matrix m, boolean filter) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (java.lang.OutOfMemoryError e) {
            // After an OutOfMemoryError it asks for garbage collection and retries once; a second
            // failure propagates to the caller.
            Utils.collectGarbage();
            bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        }
        return bitmap;
    }
	
	/**
	 * Raw sets filled in the static block below. mountedStates holds MEDIA_MOUNTED only, while
	 * availableStates also holds MEDIA_MOUNTED_READ_ONLY.
	 */
	static Set mountedStates = new HashSet();
	static Set availableStates = new HashSet();

	static {
		availableStates.add(Environment.MEDIA_MOUNTED);
		availableStates.add(Environment.MEDIA_MOUNTED_READ_ONLY);
		mountedStates.add(Environment.MEDIA_MOUNTED);
	}

	/**
	 * @param context
	 * @return locale string, e.g. zh_CN
	 */
	public static String getLocaleString(Context context) {
		return context.getResources().getConfiguration().locale.toString();
	}
	public static void collectGarbage() {
        System.gc();
    }

	/**
	 * @param context
	 * @param pkgName
	 */
	public static AssetManager getPackageAssets(Context context, String pkgName)
			throws PackageManager.NameNotFoundException {
		return context.createPackageContext(pkgName, 0).getAssets();
	}

	/**
	 * @param handler
	 * @param what
	 * @param data
	 * @param obj
	 */
	public static Message obtainMessage(Handler handler, int what,
			Bundle data, Object obj) {
		// Message.obtain takes a message from the pool, and null obj or data arguments leave those
		// fields unset.
		Message msg = Message.obtain(handler, what);
		if (obj != null) {
			msg.obj = obj;
		}
		if (data != null) {
			msg.setData(data);
		}
		return msg;
	}
	
	public static HttpClient createHttpClient() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 20 seconds, the socket buffer is 8 KB, and every
		// request carries a fixed User-Agent.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpProtocolParams.setUserAgent(httpParameters, "examplehome");
		return new DefaultHttpClient(httpParameters);
	}
	
	public static Object createHttpRequest(Context context, String url, boolean isGet, boolean acceptGzipData) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A proxy is considered only on an active non-WiFi network, and used only if the system
		// reports a host and a positive port. With no active network, the request goes direct.
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		boolean needProxy = network != null
				&& network.getType() != ConnectivityManager.TYPE_WIFI;
		String proxyHost = null;
		int proxyPort = -1;
		if (needProxy) {
			proxyHost = Proxy.getHost(context);
			proxyPort = Proxy.getPort(context);
			needProxy = proxyHost != null && proxyPort > 0;
		}
		
		// The request comes back typed as Object, so callers cast it to HttpGet, HttpPost or
		// HttpUriRequest.
		HttpUriRequest method = isGet ? new HttpGet(url) : new HttpPost(url);
		if (needProxy) {
			final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        	ConnRouteParams.setDefaultProxy(method.getParams(), proxy);
		}
		if (acceptGzipData) {
			method.addHeader("Accept-Encoding", "gzip");
		}
		return method;
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		// True only when the active network's state is CONNECTED; a network still connecting
		// returns false.
		return cm != null && networkInfo != null 
			&& networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	private static boolean notificationsDisabled = false;

	public static void showNotification(Context context, int notificationId, Notification notification) {
		if (notification != null) {
			final NotificationManager notificationManager = getNotificationManager(context);
			// Notify is skipped for a null notification, a missing manager, or when
			// notificationsDisabled is set. Cancelling ignores that flag.
			if (notificationManager != null && !notificationsDisabled) {
				notificationManager.notify(notificationId, notification);
			}
		}
	}
	
	public static void cancelNotification(Context context, int notificationId) {
		final NotificationManager notificationManager = getNotificationManager(context);
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}
	
	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * assets（apk内部）内是否包含某文件
	 * @param context
	 * @param path
	 * @return
	 */
	public static boolean hasAsset(Context context, String path){
		try {
			// A missing or unreadable asset throws IOException and returns false, and a
			// zero-length asset also counts as absent.
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			boolean found = afd.getLength() > 0;
			afd.close();
			return found;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void installAsset(Context context, String path) {
		// Copies the asset to external storage when it is mounted, otherwise to the app's own data
		// directory. It names the copy with an ".apk" suffix and then starts the installer. If the
		// copy fails, the method logs it and returns without installing.
		boolean hasExternalStorage = isExternalStorageMounted();
		File dir;
		if (hasExternalStorage) {
			dir = new File(resolveAppPath("asset"));
		} else {
			dir = new File(Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName());
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apk = new File(dir, FileNameUtils.getBaseName(path) + ".apk");
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			StreamUtils.writeToFile(is, apk);
		} catch (IOException e) {
			Log.e("Utils", "Install asset/" + path + " failed.", e);
			return;
		} finally {
			StreamUtils.closeQuietly(is);
		}
		if (!hasExternalStorage) {
			// the copy lies in the app's internal data folder, so make it
			// readable to others before handing it to the installer.
			try {
				// A non-zero exit code or any exception stops the method before the installer is
				// launched.
				final Process process = Runtime.getRuntime().exec("chmod 644 " + apk);
				if (process.waitFor() != 0) {
					Log.e("Utils", "Run chmod 644 " + apk + " failed.");
					return;
				}
			} catch (Exception e) {
				Log.e("Utils", "Run chmod 644 " + apk + " failed.");
				return;
			}
		}
		installApk(context, apk);
	}
	
	public static String getMetaData(Context context, String key) { 
		String msg = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			
			Bundle bundle = info.metaData;
			// If the metadata bundle is null, the exception is caught and "" is returned; a key
			// that is not present yields null from getString.
			msg = bundle.getString(key);
		} catch (Exception e) {
			Log.d("Utils", "Failed to load meta-data, NameNotFound: ", e);
		}
		return msg;
	}
	
	public static String getChannelId(Context context) {
		String cId = null;
		BufferedReader reader = null;
		try {
			// Only the first line of the cid.dat asset is used, trimmed. A blank line, a missing
			// file or any error falls back to the same fixed default.
			reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("cid.dat")));
			cId = reader.readLine();
			if (cId != null) {
				cId = cId.trim();
			}
			if (isEmpty(cId)) {
				cId = "100108";//为空,使用默认值
			}
		} catch (Throwable e) {
			Log.d("Utils", "Failed to get the lc info.");
			cId = "100108";//获取失败
		} finally{
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return cId;
	}
	
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
	
	/**
	 * 判断应用程序是否安装
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Any installed package, system or not, returns true; only NameNotFoundException gives
			// false.
			ApplicationInfo ainfo = pm.getApplicationInfo(pkgName, 0);
			return ainfo != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static String getPackageNameFromApk(Context context, String filePath) {
		// Returns null when the file is absent, parsing throws, or the parser returns no package.
		final PackageParser packageParser = new PackageParser();
		final File sourceFile = new File(filePath);
		if (sourceFile.exists() == false) {
			return null;
		}

		final PackageParser.Package pkg;
		try {
			pkg = packageParser.parsePackage(sourceFile, 0);
		} catch (PackageParser.PackageParserException e) {
			return null;
		}
		if (pkg == null) {
			return null;
		}
		return pkg.packageName;
	}

	public static int getVersionCodeFromApk(Context context, String filePath) {
		// Same checks as getPackageNameFromApk, with -1 as the failure value for each case.
		final PackageParser packageParser = new PackageParser();
		final File sourceFile = new File(filePath);
		if (sourceFile.exists() == false) {
			return -1;
		}

		final PackageParser.Package pkg;
		try {
			pkg = packageParser.parsePackage(sourceFile, 0);
		} catch (PackageParser.PackageParserException e) {
			return -1;
		}
		if (pkg == null) {
			return -1;
		}
		return pkg.mVersionCode;
	}
	
	/**
	 * 安装应用程序
	 */
	public static void installApkForResult(Activity activity, File apkFile, int requestCode) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// No NEW_TASK flag here, so the result can return to the calling activity's
		// onActivityResult.
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * dip转为PX
	 */
	public static int dpToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dipValue * scale + 0.5f);
	}
	
	public static String getOsVersion(Context context) {
		String str = "";
		try{
			// Any exception leaves the empty-string default; the same pattern applies to the model
			// and manufacturer helpers below.
			str = android.os.Build.VERSION.RELEASE;
		}catch(Exception e){
			
		}
		return str;
	}
	
	public static String getDeviceModel(Context context){
		String str = "";
		try{
			str = android.os.Build.MODEL;
		}catch(Exception e){
			
		}
		return str;
	}
	
	public static String getDeviceManufacturer(Context context){
		String str = "";
		try{
			str = android.os.Build.MANUFACTURER;
		}catch(Exception e){
			
		}
		return str;
	}
	
	public static String getScreenSize(Context context){
		String str = "";
		try{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// The shorter side always comes first, whatever the orientation. A 1280x720 landscape
			// screen gives "720*1280".
			if(dm.widthPixels < dm.heightPixels) {
				str = dm.widthPixels + "*" + dm.heightPixels;
			} else {
				str = dm.heightPixels + "*" + dm.widthPixels ;
			}
		}catch(Exception e){
			
		}
		return str;
	}
	
	/**
     * 系统屏幕大小是否属于小屏幕
     * @param context
     * @return true 小屏幕，false 不是小屏幕
     */
    public static final boolean isSmallScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Only the longer side is checked. For example, 480x320 is small and 800x480 is not.
		int h = width < height ? height : width;
		return h <= 480;
	}
	
	public static int getUninstallSurveyFlag(ApplicationInfo applicationInfo) {
		if (applicationInfo == null) return -1;
		Bundle bundle = applicationInfo.metaData;
		if (bundle == null) return -1;
		// Returns -1 when there is no ApplicationInfo or metadata bundle. Bundle.getInt gives 0
		// when the key is absent.
		return bundle.getInt("com.qihoo360.launcher.uninstallsurvey");
	}
}
