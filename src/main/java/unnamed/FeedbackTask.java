package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.qihoo360.launcher.theme.ic.LauncherUninstallMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends uninstall survey feedback in the background. postFeedback builds a JSON document and posts
 * it as a single form field. The document holds device details, the app version, the monitor's
 * message and lite choice, the indexes of checked items and a survey flag. The result is true only
 * for an HTTP 200 reply. Once the request is built, publishProgress makes onProgressUpdate finish
 * the monitor on the UI thread while the post is still in flight.
 */
public class FeedbackTask extends AsyncTask<Void, Integer, Boolean> {
    private final Activity activity;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean isSuccess = false;
        try {
            isSuccess = postFeedback(activity,
                    "http://feedback.mobile.example/feedbacks");
        } catch (Exception e) {
            // Any failure, including an IOException from the post, is reported as false rather
            // than thrown.
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // This runs on the UI thread after publishProgress(0), so the monitor finishes before the
        // response arrives. The post itself carries on in the background.
        monitor.finish();
    }

    public FeedbackTask(LauncherUninstallMonitor monitor, Activity activity) {
        this.monitor = monitor;
        this.activity = activity;
    }

    final LauncherUninstallMonitor monitor;

    /**
     * 反馈卸载
     */
    private Boolean postFeedback(Context context, String postUrl) throws IOException {

        // The JSON is built before any network work. buildFeedbackJson never throws, so at worst a
        // partial object is sent.
        JSONObject json = buildFeedbackJson(context);

        HttpClient client = Utils.createHttpClient();
        HttpPost postRequest = (HttpPost) Utils.createHttpRequest(
                context, postUrl, false, false);
        // Triggers onProgressUpdate, which finishes the monitor.
        publishProgress(0);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        // The whole JSON document travels as one URL-encoded field named feedback, using UTF-8.
        nvps.add(new BasicNameValuePair("feedback", json.toString()));
        postRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        postRequest.getParams().setParameter(
                CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

        try {
            HttpResponse response = client.execute(postRequest);
            int responseCode = response.getStatusLine().getStatusCode();
            return (responseCode == HttpStatus.SC_OK);
        } finally {
            // Shutting down in finally releases the client's connections whether execute returns
            // or throws.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Any exception is swallowed, and the method returns whatever keys were added so far. If
     * getPackageInfo throws, the device object has not yet been attached, so the result is an
     * empty object.
     */
    private JSONObject buildFeedbackJson(Context context) {

        Context appContext = context.getApplicationContext();
        JSONObject feedback = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            putIfNotNull(device, "deviceId",
                    Utils.getDeviceId(appContext));
            putIfNotNull(device, "androidVersion",
                    Utils.getOsVersion(appContext));
            putIfNotNull(device, "model",
                    Utils.getDeviceModel(appContext));
            putIfNotNull(device, "manufacturer",
                    Utils.getDeviceManufacturer(appContext));
            putIfNotNull(device, "resolution",
                    Utils.getScreenSize(appContext));

            String pkgName = appContext.getPackageName();
            PackageInfo pkgInfo = appContext.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            // A null PackageInfo leaves the version null, so putIfNotNull omits appVersion.
            String versionName = pkgInfo != null ? pkgInfo.versionName
                    : null;
            putIfNotNull(feedback, "appName", "com.qihoo360.launcher");
            putIfNotNull(feedback, "appVersion", versionName);
            putIfNotNull(feedback, "device", device);
            // The monitor's feedback message and its lite choice are joined into one message
            // string.
            putIfNotNull(feedback, "message",
                    LauncherUninstallMonitor.getFeedbackMessage(monitor) + " lite弹出框选择： "
                            + LauncherUninstallMonitor.getLiteChoice(monitor));
            putIfNotNull(feedback, "messageDesc",
                    collectSelectedItems());
            JSONArray array = new JSONArray();
            // subModel is a one-element array holding a fixed prefix followed by the survey flag.
            // For example, the prefix plus "-1" when the package lookup fails.
            array.put("卸载调查"
                    + getUninstallSurveyFlag(appContext));
            putIfNotNull(feedback, "subModel", array);
        } catch (Exception ignore) {
        }
        return feedback;

    }

    /**
     * Returns the uninstall survey flag read from the application meta-data; it is -1 if the
     * package cannot be found.
     */
    public int getUninstallSurveyFlag(Context context) {

        int flag = -1;
        try {
            PackageManager packageManager = context
                    .getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            flag = Utils.getUninstallSurveyFlag(info);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return flag;
    }
    /**
     * Joins the indexes of checked rows with commas. For example, selections [true, false, true]
     * give "0,2". With nothing checked it returns null, so messageDesc is left out of the JSON.
     */
    private String collectSelectedItems() {
        String messageDesc = null;
        for (int i = 0; i < LauncherUninstallMonitor.getSelections(monitor).size(); ++i) {
            if (!LauncherUninstallMonitor.getSelections(monitor).get(i))
                continue;
            messageDesc = messageDesc != null ? messageDesc + ','
                    + i : String.valueOf(i);
        }
        return messageDesc;
    }


    /**
     * Null values are skipped so that missing details drop the key instead of storing a null.
     */
    private void putIfNotNull(JSONObject json, String key, Object value)
            throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

}
