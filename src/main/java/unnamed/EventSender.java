/*
 * Builds a URL-encoded POST from fixed parameters (device id and product, added once at
 * construction) plus the byte values of each call, and reports only whether the server answered
 * 200. A null url falls back to the StatAgent's server URL.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts stats as a form. Byte values go as ISO-8859-1 text, which keeps every byte as it is.
 */
class EventSender {
    private static final String CHARSET = "ISO-8859-1";

    private final Context context;
    private final String logTag;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    EventSender(Context context, String deviceId, String product, String logTag) {
        this.context = context;
        this.logTag = logTag;
        addParam("did", deviceId);
        addParam("product", product);
    }

    void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * @param url null for the StatAgent's server.
     * @return true on HTTP 200.
     */
    boolean send(String url, List<Pair<String, byte[]>> formParams) {
        if (url == null) {
            url = StatAgent.getInstance(context).getServerUrl();
        }
        try {
            // Works on a copy, so the values of one call never stay in the fixed list for the
            // next.
            List<NameValuePair> form = new ArrayList<NameValuePair>(params);
            for (Pair<String, byte[]> param : formParams) {
                // ISO-8859-1 maps each byte 0 to 255 to the character with the same code, and the
                // form entity encodes with that same charset. For example, byte 0xE9 is sent as
                // %E9, unchanged.
                form.add(new BasicNameValuePair(param.first, new String(param.second, CHARSET)));
            }
            HttpPost post = (HttpPost) Utils.createHttpRequest(context, url, false, false);
            post.setEntity(new UrlEncodedFormEntity(form, CHARSET));
            HttpResponse response = Utils.createHttpClient().execute(post);
            // Any other status, 204 included, counts as failure.
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (IOException e) {
            Log.e(logTag, "Sending stats to " + url + " failed.", e);
            return false;
        }
    }
}
