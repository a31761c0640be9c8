package unnamed;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

/**
 * Builds the request that fetches a download task.
 */
public abstract class RequestBuilder {

    /** @return null when there is nothing left to fetch. */
    public abstract HttpGet buildRequest(Context context, DownloadTask task);

    public abstract HttpGet buildRequestForUrl(Context context, DownloadTask task, String url);

    /** @return the URL of the last request built. */
    public abstract String getRequestUrl();
}
