/*
 * Loads the details of an installed theme package: name, author, size and version from its
 * info.json asset, plus its APK path and modification time. It can also list the package's preview
 * images. If reading the package throws, the constructor returns early, leaving those fields unset
 * and skipping the thumbnail computation. The thumbnail size is static, so it is shared by all
 * instances. It is computed once, by the first instance whose package read succeeds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePackageInfo {
	protected String name;
	protected String author;
	protected String size;
	protected String version;

	protected Context context;
	protected final String packageName;

	/**
	 * -1 means the thumbnail size has not been computed yet. The constructor checks thumbWidth for
	 * this.
	 */
	public static int thumbWidth = -1;
	public static int thumbHeight = -1;

	protected long lastModified;
	protected String sourceDir;

	public ThemePackageInfo(Context context, String packageName) {
		this.packageName = packageName;
		this.context = context;

		try {
			this.readPackageInfo();
		} catch (Exception e) {
			return;
		}

		if (thumbWidth == -1) {
			computeThumbSize(context);
		}
	}

	/**
	 * 获取应用程序信息
	 */
	protected void readPackageInfo() throws PackageManager.NameNotFoundException,
	JSONException {
		// This throws NameNotFoundException when the package is not installed. The exception
		// reaches the constructor's catch.
		Context remoteContext = context.createPackageContext(packageName, 0);
		sourceDir = remoteContext.getApplicationInfo().sourceDir;
		File sourceFile = new File(remoteContext.getApplicationInfo().sourceDir);
		this.lastModified = sourceFile.lastModified();
		boolean parsed = false;
		// The locale-specific asset is tried first. If it is missing or its JSON is invalid, the
		// plain info.json is used instead.
		String json = Utils.readAssetText(context, packageName,
				"info.json." + Utils.getLocaleString(context));
		if (null != json) {
			try {
				parseInfo(json);
				parsed = true;
			} catch (JSONException ignore) {
			}
		}

		if (!parsed) {
			json = Utils.readAssetText(context, packageName, "info.json");
			// Errors from the fallback are not caught here. Any exception reaches the constructor,
			// which ignores it.
			parseInfo(json);
		}
	}
	/**
	 * 计算缩略图大小
	 */
	protected void computeThumbSize(Context context) {
		final WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Thumbnails keep a 480:800 ratio. A 720-pixel-wide screen gives a width of 240 and a
		// height of 240·800/480 = 400.
		thumbWidth = (screenWidth / 3);
		thumbHeight = (int) (thumbWidth * 800.0 / 480.0);
	}

	/**
	 * 获取包名
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * 获取名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取作者
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * 获取大小
	 */
	public String getSize() {
		return size;
	}

	/**
	 * 获取预览图片
	 */
	public List<String> listPreviews() {
		List<String> list;
		try {
			// Only names containing "preview" are kept, each prefixed with "preview/" and sorted.
			// For example, preview2.jpg, preview1.jpg and icon.png give preview/preview1.jpg and
			// preview/preview2.jpg. If the listing fails, the error is logged and an empty list is
			// returned.
			String[] img = Utils.getPackageAssets(context, packageName).list("preview");
			if (null == img || 0 == img.length) {
				list = Collections.emptyList();
			} else {
				list = new ArrayList<String>();
				for (String path : img) {
					if (!path.contains("preview")) {
						continue;
					}
					list.add("preview/" + path);
				}
				Collections.sort(list);
			}
		} catch (Exception e) {
			Log.e("Launcher.Theme", "Get preview image list failed.", e);
			list = Collections.emptyList();
		}
		return list;
	}

	/**
	 * 解析信息
	 */
	protected void parseInfo(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// getString throws when a key is missing, so all four keys are required. Fields assigned
		// before the missing key keep their new values.
		name = jsonObject.getString("name");
		author = jsonObject.getString("author");
		size = jsonObject.getString("size");
		version = jsonObject.getString("version");
	}
}
