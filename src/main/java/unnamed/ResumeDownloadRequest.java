/*
 * Builds the GET request for a download, resuming from however many bytes of the target file are
 * already on disk.
 */
package unnamed;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

public class ResumeDownloadRequest extends RequestBuilder {

	private String url = null;
	@Override
	public HttpGet buildRequest(Context context, DownloadTask task) {
		// The byte count is refreshed from the file on disk before the finished check. A task that
		// already counts as finished gets no request, and null is returned.
		task.downloadedBytes = task.file.length();
		if (task.isFinished()) {
			return null;
		}
		url = task.getUrl();
		return buildRequestForUrl(context, task, url);
	}
	@Override
	public HttpGet buildRequestForUrl(Context context, DownloadTask task, String url) {
		HttpGet request = (HttpGet) Utils.createHttpRequest(context, url, true, false);
		if (task.downloadedBytes > 0l) {
			// The Range header asks for everything from the current file length onward. A
			// 1024-byte file gives "bytes=1024-". The saved ETag goes in If-Match, so the server
			// sends the rest only if the resource is unchanged.
			request.addHeader("Range", "bytes=" + task.file.length() + "-");
			if (null != task.responseInfo.etag) {
				request.addHeader("If-Match", task.responseInfo.etag);
			}
		}
		return request;
	}
	@Override
	public String getRequestUrl() {
		return url;
	}
}
