/*
 * Describes an available upgrade and builds it from a JSON reply. parse reads the stream to a
 * string and returns null for empty text or an empty object. Otherwise it copies each field, using
 * a default when the key is missing. The download URL is passed through Utils.appendQueryParam
 * with the key theme and the calling package's name.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {

    private Integer versionCode;
    private String versionName;
    private String url;
    private String releaseNotes;
    private String packageName;
    private String appName;
    private String checksum;
    private boolean forceUpgrade = false;

    public UpgradeInfo() {
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public static UpgradeInfo parse(Context context, InputStream in)
            throws IOException, JSONException {
        StringWriter writer = new StringWriter();
        // The stream's text is gathered into a single string before parsing.
        StreamUtils.copy(in, writer);
        final String json = writer.toString();

        if (json == null || json.length() == 0) {
            return null;
        }

        // Malformed text throws JSONException to the caller, while "{}" yields null.
        final JSONObject jsonObject = new JSONObject(json);
        if (jsonObject == null || jsonObject.length() <= 0) {
            return null;
        }

        final UpgradeInfo info = new UpgradeInfo();
        // Missing keys give defaults: versionCode 0, forceUpgrade false and an empty string for
        // each optString field.
        info.setVersionCode(jsonObject.optInt("versionCode", 0));
        info.setVersionName(jsonObject.optString("versionName"));
        info.setUrl(Utils.appendQueryParam(jsonObject.optString("url"), "theme", context.getPackageName()));
        info.setChecksum(jsonObject.optString("checksum"));
        info.setReleaseNotes(jsonObject.optString("releaseNotes"));
        info.setForceUpgrade(jsonObject.optBoolean("forceUpgrade", false));

        // The app object is optional. When it is absent, the package name and app name stay null.
        final JSONObject app = jsonObject.optJSONObject("app");
        if (app != null) {
            info.setPackageName(app.optString("packageName"));
            info.setAppName(app.optString("name"));
        }

        return info;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }
}
