/*
 * Sends form-encoded HTTP POST requests for native code, each on its own thread, and reports the
 * outcome through native callbacks. sendPost numbers the request, starts a ReqThread and returns
 * the number at once. The thread later calls responseReceived or responseFailed with that same
 * number and the response text, so the caller matches replies by ID.
 */
package com.calrelin.android.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpNetSender {
	/**
	 * Holds only the most recently started thread; earlier ones keep running without a reference
	 * here.
	 */
	public static ReqThread mThread;
	
	/**
	 * Incremented before use, so the first request ID is 1.
	 */
	public static int lastRequestID = 0;
	/**
	 * Send POST request with a list of PARAM_NAME, PARAM_VALUE pairs
	 *@return the request ID (the ID will be passed to responseReceived or responseFailed)
	 */
	public static int sendPost(String url, String[] params, String[] values)
	{
		lastRequestID++;
		mThread = new ReqThread(lastRequestID, url, params, values);
		mThread.start();
		return lastRequestID;		
	}
	
	/**
	 * Implemented in native code and called on the request thread, not on the UI thread.
	 */
	public static native void responseReceived(int requestID, String response);
	public static native void responseFailed(int requestID, String response);
	
	public static class ReqThread extends Thread
	{
		int requestId;
		String url;
		String[] names, values;
		ReqThread(int requestId, String url, String[] params, String[] values)
		{
			this.requestId = requestId;
			this.url = url;
			this.names = params;
			this.values = values;
		}
		
		@Override
		public void run()
		{
			HttpClient httpclient;     
			// For https URLs, the client gets its own scheme registry that knows only https on
			// port 443, using the default SSL socket factory with browser-compatible host name
			// checks. Any other URL uses a default client.
			if(this.url.startsWith("https")){
			    HttpParams mParams = new BasicHttpParams();
	
			    SchemeRegistry mSchemeRegistry = new SchemeRegistry();
			    SSLSocketFactory sslSocketFactory =   SSLSocketFactory.getSocketFactory();
			    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			    mSchemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
	
			    ClientConnectionManager mClientConnectionManager = new ThreadSafeClientConnManager(mParams, mSchemeRegistry);
			    httpclient = new DefaultHttpClient(mClientConnectionManager, mParams);
			}else{
			   httpclient = new DefaultHttpClient();
			}
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Names and values are paired by index. values must be at least as long as names,
				// or the index throws and the request ends in responseFailed.
				for(int iParam = 0; iParam < this.names.length; ++iParam)
					nameValuePairs.add(new BasicNameValuePair(this.names[iParam], this.values[iParam]));
				HttpParams params = httpclient.getParams();
				// Timeout 20sec
				HttpConnectionParams.setConnectionTimeout(params, 20000);
				// Both limits apply per connect or per read, so a slow response that keeps
				// trickling data can take longer than 20 s in all.
				HttpConnectionParams.setSoTimeout(params, 20000);
				HttpPost httppost = new HttpPost(this.url);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    String entityData = (entity != null) ? EntityUtils.toString(entity) : "";
			    
			    // An error status reaches the engine as a failure, with the server's body.
			    if (entity != null && response.getStatusLine().getStatusCode() < 300) 
			    	responseReceived(requestId, entityData);				    
			    else
			    	responseFailed(requestId, entityData);
			} catch (Exception e) {
				e.printStackTrace();
				// Network and parsing failures send this fixed message instead of a body.
				responseFailed(requestId, "HTTP_ERROR (see stacktrace)");
			} finally {
				// A new client is built for each request, and shutting down its manager releases
				// that request's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
