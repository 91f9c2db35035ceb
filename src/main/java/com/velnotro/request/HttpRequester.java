/*
 * Runs HTTP GET and form POST calls off the calling thread and hands each result to a
 * RequestListener. A public entry method records the request mode in a shared field and starts a
 * RequestThread, which copies that mode when it is constructed, runs doGet, doPost or
 * doPostWithAuth, and posts the resulting ApiResponse to a ResponseHandler. The handler is created
 * in the constructor and delivers the callback on the thread whose Looper it bound to. Each
 * request uses its own client, which is shut down afterwards, and a result carries code 1 on
 * success and 999 otherwise.
 */
package com.velnotro.request;

import android.os.Handler;
import android.os.Message;

import com.velnotro.response.ApiResponse;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 负责向服务器发起请求，管理线程。
 * 
 */
public final class HttpRequester {

	/**
	 * Message stored in a result when the server answers with a status other than 200.
	 */
	private final static String SERVER_DATA_ERROR = "伺服器連線失敗，請稍後再試。";

	/**
	 * 0 selects GET and 1 selects POST; each RequestThread takes its value when it is created.
	 */
	private int mode;
	private Handler handler;
	/**
	 * Package-visible so ResponseHandler can call it; when it is null, results are dropped.
	 */
	ResponseCallbacks.RequestListener listener;

	public HttpRequester(ResponseCallbacks.RequestListener listener) {
		// The no-argument Handler binds to the current thread's Looper, so the constructor must
		// run on a thread that has one, and listener callbacks arrive on that thread.
		handler = new ResponseHandler(this);
		this.listener = listener;
	}

	/**
	 * 发送get请求。
	 */
	private static ApiResponse doGet(String url) {
		ApiResponse result = new ApiResponse();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet p = new HttpGet(url);
			result.message = SERVER_DATA_ERROR;
			HttpResponse response = client.execute(p);
			// Only status 200 counts as success: a 204 or 302 gives code 999 with the fixed
			// message, while an exception gives code 999 with the exception's own message.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read in full before the finally block shuts the connection manager
				// down.
				String r = EntityUtils.toString(response.getEntity(), "UTF-8");
				result.code = 1;
				result.message = r;
			} else {
				result.code = 999;
				result.message = SERVER_DATA_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.code = 999;
			result.message = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 发送post请求，url指向特定的动作api,params为该动作附带的参数。
	 */
	private static ApiResponse doPost(String url, ArrayList params) {
		ApiResponse result = new ApiResponse();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost p = new HttpPost(url);
			// Params are expected as name/value pairs and are sent form-urlencoded in UTF-8.
			p.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			result.message = SERVER_DATA_ERROR;
			HttpResponse response = client.execute(p);
			if (response.getStatusLine().getStatusCode() == 200) {
				String r = EntityUtils.toString(response.getEntity(), "UTF-8");
				result.code = 1;
				result.message = r;
			} else {
				result.code = 999;
				result.message = SERVER_DATA_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.code = 999;
			result.message = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	

	/**
	 * 发送带用户名和密码认证的post请求，url指向特定的动作api,params为该动作附带的参数。
	 */
	private static ApiResponse doPostWithAuth(String url, ArrayList params,
			String username, String password) {
		ApiResponse result = new ApiResponse();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost p = new HttpPost(url);

			p.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			BasicCredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
					username, password);
			// These credentials are offered only to the request's own host, on any realm.
			provider.setCredentials(new AuthScope(p.getURI().getHost(), p.getURI().getPort()), credentials);
			client.setCredentialsProvider(provider);

			result.message = SERVER_DATA_ERROR;
			HttpResponse response = client.execute(p);
			if (response.getStatusLine().getStatusCode() == 200) {
				String r = EntityUtils.toString(response.getEntity(), "UTF-8");
				result.code = 1;
				result.message = r;
			} else {

				result.code = 999;
				result.message = SERVER_DATA_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.code = 999;
			result.message = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	
	/**
	 * 创建新线程，发送get请求。
	 */
	public final void load(String url) {
		mode = 0;
		// Empty credentials keep RequestThread.run on the unauthenticated path.
		new RequestThread(url, null, "", "").start();
	}

	/**
	 * 创建新线程，发送post请求。
	 */
	public final void submit(String url, ArrayList params) {
		mode = 1;
		new RequestThread(url, params, "", "").start();
	}
	
	/**
	 * If either username or password is non-empty, run picks doPostWithAuth; both must be non-null
	 * because run calls equals on them.
	 */
	public final void submitWithCredentials(String url,
			ArrayList params, String username,
			String password) {

		mode = 1;
		new RequestThread(url, params, username, password).start();
	}

	/**
	 * 异步请求线程，根据请求模式执行get或post请求，并将结果发送给handler。
	 * 
	 */
	final class RequestThread extends Thread {

		private String url;
		/**
		 * Field initializers run before the constructor body, so this reads the mode that load or
		 * submit set just before creating the thread.
		 */
		private int mode = HttpRequester.this.mode;
		private ArrayList params;
		private String username;
		private String password;

		private RequestThread(String url,
				ArrayList params, String username,
				String password) {
			this.url = url;
			this.params = params;
			this.username = username;
			this.password = password;
		}

		@Override
		public final void run() {

			ApiResponse o = null;
			// A mode other than 0 or 1 leaves o null, which ResponseHandler reports as a code 999
			// failure. For example, submit sets mode 1 with empty credentials, so doPost runs.
			if (mode == 0)
				o = doGet(url);
			else if (mode == 1)
				if (username.equals("") && password.equals(""))
					o = HttpRequester.doPost(url, params);
				else
					o = HttpRequester.doPostWithAuth(url, params, username,
							password);
			// Sending through the handler moves delivery from this worker thread to the handler's
			// thread.
			Message msg = new Message();
			msg.obj = o;
			handler.sendMessage(msg);
		}
	}
	
	
}
