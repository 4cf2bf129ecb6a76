/*
 * Builds a DefaultHttpClient with a 20-second connect and read timeout, the given User-Agent and
 * redirects turned off. close shuts down the connection manager, after which the client can't be
 * used.
 */
package com.yixia.videoeditor.download;

import android.content.Context;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * An HttpClient with the given user agent and timeouts that leaves redirects to the caller; close
 * releases its connections.
 */
public class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		HttpParams params = new BasicHttpParams();
		// Defaults go in first so the timeouts, redirect rule and agent set below override them.
		DefaultHttpClient.setDefaultHttpParams(params);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		// Redirect responses come back to the caller unfollowed.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}

	private AndroidHttpClient(HttpParams params) {
		super(params);
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
