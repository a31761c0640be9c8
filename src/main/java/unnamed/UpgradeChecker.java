package unnamed;

import android.content.Context;

import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc520536liu.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class UpgradeChecker {

    static final String UPGRADE_URL = "http://upgrade.mobile.example/launcher/upgrade";

    /**
     * Asks the update server for the launcher's newest build.
     *
     * @return null for an empty answer.
     */
    public static UpgradeInfo check(Context context) throws IOException, JSONException {
        HttpGet request = (HttpGet) Utils.createHttpRequest(context, UPGRADE_URL, true, true);
        InputStream in = Utils.getResponseStream(Utils.createHttpClient().execute(request));
        try {
            // The stream is closed even when parsing throws.
            return UpgradeInfo.parse(context, in);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Records the download where ThemesActivity looks for it and starts it. The file is named by
     * its checksum, so only a partial file of the same build is resumed.
     */
    public static void download(ThemesActivity activity, UpgradeInfo info, DownloadCallback callback) {
        // A checksum c gives c.apk.
        String filename = info.getChecksum() + ".apk";
        // Both are stored before the download starts, so they are there while it runs.
        Utils.putPrefString(activity, "last_downloading_checksum", info.getChecksum());
        Utils.putPrefString(activity, "last_downloading_filename", filename);
        DownloadManager manager = new DownloadManager(activity, activity.getString(R.string.is_downloading),
                Utils.getUpgradeFile(filename), info.getUrl(), "UpgradeChecker", callback, callback);
        manager.setContentActivity(ThemesActivity.class);
        manager.start();
    }
}
