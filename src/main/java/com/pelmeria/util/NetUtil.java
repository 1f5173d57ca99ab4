/*
 * Wraps Apache HttpClient for blocking GET and POST calls. Both entry points pass their request to
 * request(), which builds a new client with 10 s connect and socket timeouts and shuts its
 * connection manager down after each call. Exceptions are caught in executePost and executeGet and
 * logged with the URL, so callers only need to check for null.
 */
package com.pelmeria.util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.util.Log;

/**
 * 网络请求：阻塞调用，在后台线程里执行。
 * Each method returns the reply body (UTF-8) on HTTP 200, or null on any failure.
 */
public class NetUtil {
	private static final String TAG = "NetUtil";
	private static final int TIMEOUT = 10000;
	private Context mContext;

	public NetUtil(Context context) {
		mContext = context;
	}

	/**
	 * POST the params form-encoded in UTF-8
	 */
	public String executePost(String url, List<NameValuePair> params) {
		try {
			HttpPost httpRequest = new HttpPost(url);
			// An encoding error here is caught by the same handler and gives null.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return request(httpRequest);
		} catch (Exception e) {
			Log.i(TAG, "executePost " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * GET
	 */
	public String executeGet(String url) {
		try {
			return request(new HttpGet(url));
		} catch (Exception e) {
			Log.i(TAG, "executeGet " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * GET, the same as executeGet
	 */
	public String execute(String url) {
		return executeGet(url);
	}

	private String request(HttpUriRequest httpRequest) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();
			// The body of a non-200 reply is discarded; only the status is logged.
			if (status != 200) {
				Log.i(TAG, httpRequest.getURI() + " StatusCode is: " + status);
				return null;
			}
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			// Runs after the body has been read into a String, and also when execute throws.
			client.getConnectionManager().shutdown();
		}
	}
}
