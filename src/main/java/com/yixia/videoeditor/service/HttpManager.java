/*
 * Static helpers that send GET, POST and DELETE requests and return the response body as a string
 * only on HTTP 200, otherwise null. The GET helpers append a vend parameter from
 * Version.getOEMType, record the requested URL in the shared static HTTPURL, and catch their own
 * failures, while the POST helpers let exceptions reach the caller. Most entry points check
 * NetworkUtil first and return null when offline, showing a toast only while certain activity
 * statics are non-null. Each call builds and releases its own client. buildHttpGetURL and
 * buildHttpPostNameValuePair prepare the query or form data these methods send.
 */
package com.yixia.videoeditor.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.SquareActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.download.AndroidHttpClient;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.YixiaLog;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {
	/**
	 * Taken from the "yixia.api" system property, or the given default when that property is
	 * unset.
	 */
	protected final String YIXIAAPI = System.getProperty("yixia.api", "http://www.yixia.com/");
	/**
	 * Holds the last URL passed to httpGet or httpGetSSL. Both write it without locking, so
	 * concurrent calls overwrite each other.
	 */
	protected static String  HTTPURL;
	/**
	 * The context2 argument is ignored; the application instance is used instead.
	 */
	public static String httpGet(Context context2, String urlString){
		Context context = VideoApplication.getInstance();
		// The literal "SocketTimeoutException", in any case, leaves the previously recorded URL in
		// place.
		if(!(urlString.equalsIgnoreCase("SocketTimeoutException"))){
			HTTPURL = urlString;
		}
		String url = null;
		if(urlString.indexOf("?")!=-1){
			url = urlString + "&vend=" + Version.getOEMType();
		}else {
			url = urlString + "?vend=" + Version.getOEMType();
		}
		// Removes every space, including spaces inside query values, not only the outer
		// whitespace.
		url = url.trim().replace(" ", "");
		YixiaLog.systemErr("url is " + url);
		if(!NetworkUtil.isNetworkAvailable(context)){
			// URLs that contain "remind" fail offline without a toast.
			if(url.indexOf("remind") == -1){
				if(MainTabActivity.mainTabActivity != null){
					VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));	
				}
			}
			return null;
		}

		String result = null;
		// Gives the calling thread a Looper if it has none. The thread keeps that Looper after the
		// call returns.
		if (Looper.myLooper() == null)
			Looper.prepare();
		AndroidHttpClient client = null;
		try {
			client = AndroidHttpClient.newInstance("AndroidDownloadManager", context);
			HttpGet getRequest = new HttpGet(url);
			HttpResponse httpResponse = client.execute(getRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 leaves result null. Unknown hosts are dropped silently and
			// every other Throwable is logged, so callers see only null.
			if(statusCode==200){
				String refrenceValue=EntityUtils.toString(httpResponse.getEntity());
				result = refrenceValue;
			}
		} catch (UnknownHostException e) {
			
		} catch (Throwable t) {
			Log.w("Yixia", t);
		} finally {
			if (client != null)
				client.close();
		}
		return result;
	}
	
	/**
	 * Always appends "&vend=", so the URL is expected to already carry a query string. Unlike
	 * httpGet, it strips no spaces and shows the offline toast whatever the URL.
	 */
	public static String httpGetSSL(Context context2, String urlString){
		Context context = VideoApplication.getInstance();
		if(!(urlString.equalsIgnoreCase("SocketTimeoutException"))){
			HTTPURL = urlString;
		}
		String url = urlString + "&vend=" + Version.getOEMType();
		YixiaLog.systemErr("url is " + url);
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(MainTabActivity.mainTabActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;
		}

		String result = null;
		if (Looper.myLooper() == null)
			Looper.prepare();
		HttpClient client = null;
		try {
			client = getNewHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse httpResponse = client.execute(getRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if(statusCode==200){
				String refrenceValue=EntityUtils.toString(httpResponse.getEntity());
				result = refrenceValue;
			}
		} catch (UnknownHostException e) {

		} catch (Throwable t) {
			Log.w("Yixia", t);
		} finally {
			// A plain HttpClient has no close(), so the connection manager is shut down instead.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	
	/**
	 * Builds a client over a ThreadSafeClientConnManager with http on 80 and https on 443,
	 * HTTP/1.1 and a UTF-8 content charset. The hostname verifier is set to browser-compatible.
	 * Any exception during setup falls back to a default DefaultHttpClient without these settings.
	 */
	public static  HttpClient getNewHttpClient() {
		  
		  try {
			  SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			  sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		  
			  HttpParams params = new BasicHttpParams();
              HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
              HttpProtocolParams.setContentCharset(params, "UTF-8"); 
              SchemeRegistry registry = new SchemeRegistry();
              registry.register(new Scheme("http", PlainSocketFactory
                      .getSocketFactory(), 80));
              registry.register(new Scheme("https", sf, 443));
		  
              ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		  
              return  new DefaultHttpClient(ccm, params);
		   } catch (Exception e) {
			   return new DefaultHttpClient();
		   }
	 }
	
	
	/**
	 * Convenience overload that supplies the application context.
	 */
	public static String httpGet(String urlString){
		Context context = VideoApplication.getInstance();
		return httpGet(context,urlString);
	}
	
	
	public static String httpGetSSL(String urlString){
		Context context = VideoApplication.getInstance();
		return httpGetSSL(context, urlString);
	}
	public static String buildHttpGetURL(HashMap<String, String> nameValuePairs , String urlString){
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append(urlString);
		if(nameValuePairs!= null && !(nameValuePairs.isEmpty())){
			urlStringBuilder.append("?");
			Iterator<Map.Entry<String,String>> it = nameValuePairs.entrySet().iterator(); 
			while(it.hasNext()){ 
				Map.Entry<String,String> entry=it.next(); 
				urlStringBuilder.append(entry.getKey());
				urlStringBuilder.append("=");
				urlStringBuilder.append(entry.getValue());
				if(it.hasNext())
					urlStringBuilder.append("&");
			}	
			return urlStringBuilder.toString();
		}
		
		return urlStringBuilder.toString();
	}
	
	/**
	 * Puts "vend" into the caller's map before copying it. Each call builds a new list. A null
	 * or empty map gives an empty list that has no vend.
	 */
	public static ArrayList<NameValuePair> buildHttpPostNameValuePair(HashMap<String, String> params){
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(params!= null && !(params.isEmpty())){			
			
			// Overwrites any vend value the caller already put in the map.
			params.put("vend", Version.getOEMType());
			
			Iterator<Map.Entry<String,String>> it = params.entrySet().iterator(); 
			while(it.hasNext()){ 
				Map.Entry<String,String> entry = it.next(); 
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));				
			}	
			return nameValuePairs;
		}
		return nameValuePairs;
	}

	/**
	 * Sends the pairs as a UTF-8 form-encoded POST. The offline toast depends only on
	 * FeedActivity.feedActivity. Exceptions from the request propagate, but the finally block
	 * still closes the client. The body, or null, is logged before it is returned.
	 */
	public static String doPost(Context context,String url , ArrayList<NameValuePair> nameValuePairs) throws Exception{
		String result = null;
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(FeedActivity.feedActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;			
		}
		if (Looper.myLooper() == null)
			Looper.prepare();
		AndroidHttpClient client = null;
		
		try {
			client = AndroidHttpClient.newInstance("AndroidDownloadManager", context);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"utf-8"));
			HttpResponse response = client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode==200){
				String refrenceValue=EntityUtils.toString(response.getEntity());
				result = refrenceValue;
			}
		} finally {
			if (client != null)
				client.close();
		}
		YixiaLog.systemErr(result);
		return result;
	}
	
	/**
	 * Makes no network check. The client is created outside the try block and is always closed.
	 * Any Exception is printed and turned into null, just as a non-200 status is.
	 */
	public static String doDelete(String url){
		Context context = VideoApplication.getInstance();
		AndroidHttpClient client = AndroidHttpClient.newInstance("AndroidDownloadManager", context);
		YixiaLog.systemErr("doDelete "+url);
		HttpDelete httpDelete = new HttpDelete(url);
		
		try {
			HttpResponse httpResponse = client.execute(httpDelete);
			int getstatusCode = httpResponse.getStatusLine().getStatusCode();
			String resultValue = null;
			if (getstatusCode == 200) {				
				resultValue = EntityUtils.toString(httpResponse.getEntity());
			}
			YixiaLog.systemErr("result " + resultValue);
			return resultValue;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.close();
		}
		
		return null;
	}

	
	
	/**
	 * Same flow as doPost, but the client comes from getNewHttpClient. It is created before the
	 * try block, so the finally shutdown always has a client to work on.
	 */
	public static String doPostSSL(Context context,String url , ArrayList<NameValuePair> nameValuePairs) throws Exception{
		String result = null;
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(FeedActivity.feedActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;			
		}
		if (Looper.myLooper() == null)
			Looper.prepare();
		HttpClient client = null;
		client = getNewHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"utf-8"));
			HttpResponse response = client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode==200){
				String refrenceValue=EntityUtils.toString(response.getEntity());
				result = refrenceValue;
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		YixiaLog.systemErr(result);
		return result;
	}
	
	/**
	 * Posts object.toString() as a UTF-8 string body instead of form fields. A null object throws
	 * when its text is built, before any request is sent.
	 */
	public static String doPost(String url, JSONObject object)throws Exception{
		Context context = VideoApplication.getInstance();
		String result = null;
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(FeedActivity.feedActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;			
		}
		if (Looper.myLooper() == null)
			Looper.prepare();
		AndroidHttpClient client = null;
		try {
			client = AndroidHttpClient.newInstance("AndroidDownloadManager", context);
			HttpPost req = new HttpPost(url);
			req.setEntity(new StringEntity(object.toString(),"UTF-8"));
			HttpResponse response = client.execute(req);
			int statusCode = response.getStatusLine().getStatusCode();
			String resultStr = null;
			if(statusCode==200){
				resultStr = EntityUtils.toString(response.getEntity());
			}
		
			result = resultStr;
		} finally {
			if (client != null)
				client.close();
		}
	
		return result;
	}
	
	
	
	/**
	 * Checks the network itself and toasts when either activity static is set, then delegates to
	 * doPost(Context, ...). When offline, only this outer check runs.
	 */
	public static String doPost(String url , ArrayList<NameValuePair> nameValuePairs) throws Exception{
		Context context = VideoApplication.getInstance();
		String result = null;
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(FeedActivity.feedActivity != null || SquareActivity.squareActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;			
		}
		result = doPost(context,url, nameValuePairs);
		return result;
		
	}
	
	
	/**
	 * SSL counterpart of the list-based doPost, with the same network check, then delegating to
	 * doPostSSL(Context, ...).
	 */
	public static String doPostSSL(String url , ArrayList<NameValuePair> nameValuePairs) throws Exception{
		Context context = VideoApplication.getInstance();
		String result = null;
		if(!NetworkUtil.isNetworkAvailable(context)){
			if(FeedActivity.feedActivity != null || SquareActivity.squareActivity != null){
				VideoApplication.getInstance().shortToast(context.getString(R.string.checknetwork));
			}
			return null;			
		}
		result = doPostSSL(context,url, nameValuePairs);
		return result;
		
	}
	
	/**
	 * Uses a default DefaultHttpClient with no network check, no vend parameter and no Looper
	 * setup. Exceptions propagate to the caller after the connection manager is shut down.
	 */
	public static String doPostHttps(String url,JSONObject object)throws Exception{
		String resultStr = null;
		HttpClient httpCient = new DefaultHttpClient();
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new StringEntity(object.toString(),"UTF-8"));
			HttpResponse resoponse = httpCient.execute(httpRequest);
			
			int statusCode = resoponse.getStatusLine().getStatusCode();
			if(statusCode==200){
				 resultStr = EntityUtils.toString(resoponse.getEntity());
			}
		} finally {
			httpCient.getConnectionManager().shutdown();
		}
		return resultStr;
}

}
