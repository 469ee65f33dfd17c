/*
 * Wraps the loopj AsyncHttpClient for the app's JSON GET and POST calls, multipart file uploads
 * and binary downloads. Every request method first checks Functions.getNetworkState, and when it
 * reports 0 it calls the handler's onFailure with status -1 without sending anything. The GET,
 * POST and upload methods take a fresh client from getClient, which attaches a
 * PersistentCookieStore so cookies carry across calls. They also route any exception raised while
 * building or sending the request to onFailure with status -1. Parameters arrive as lists of
 * TwoValues pairs, typically from createrParams, and become either an encoded query string or form
 * RequestParams.
 */
package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求封装类
 */
public class HttpRequest {
	/**
	 * Passed to client.setTimeout on the GET and POST calls and read in milliseconds, so 20000 is
	 * twenty seconds; the upload and download methods do not apply it.
	 */
	public static final int TIMEOUT = 20000;
	public static final String SERVER_HOST = "http://www.cloud-server.example";
	/**
	 * Base URL that relative actions are joined to by plain concatenation, with no slash inserted
	 * between them.
	 */
	public static final String API_HOST = Constant.API_HOST;
	public static final String SERVER_PORT = "";
	public static final String WEB_PROJECT = "/api";

	public static final String API_FILE_UPLOAD="http://resource.files-host.example/upload?type=1";
	/**
	 * http的请求客户端
	 */
	private static AsyncHttpClient mClient = null;

	/**
	 * 带参数get请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpGet(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler) {
		// An empty action makes the URL API_HOST followed by "?" and the encoded query.
		httpGet(context, "", params, responseHandler);
	}
	/**
	 * 带参数get请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpGet(Context context, String action, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler) {
		// State 0 means no connection: the handler fails at once with status -1 and null headers,
		// and no request is sent.
		if (Functions.getNetworkState(context) == 0) {
			responseHandler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
		} else {
			try {
				AsyncHttpClient client = getClient(context);
				String s ;
				// A relative action gets API_HOST and the encoded query, while an absolute http(s)
				// action is used verbatim and the params list is ignored. Example: action
				// "book/list" with pairs (id,3) and (q,a b) gives API_HOST +
				// "book/list?id=3&q=a+b".
				if(!action.startsWith("http://") && !action.startsWith("https://")){
					s= API_HOST+action + "?"+buildParamsToString(params);
				} else {
					s=action;
				}
				LogUtil.log(s);
				LogUtil.log("======= get_comming ======");
				client.setTimeout(TIMEOUT);
				client.get(context, s, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				responseHandler.onFailure(-1, null, e.toString(), e);
			}
		}
	}


	/**
	 * 带参数post请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler) {
		// Posts to API_HOST itself with an empty action.
		httpPost(context, API_HOST, "", params, responseHandler);
	}

	/**
	 * 带参数post请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler, String action) {
		httpPost(context, API_HOST, action, params, responseHandler);
	}

	/**
	 * 带参数post请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context, String host, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler) {
		httpPost(context, host, "", params, responseHandler);
	}

	/**
	 * 带参数post请求
	 *
	 * @param context         来源
	 * @param params          参数列表
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context, String host, String action, List<TwoValues<String, String>> params, JsonHttpResponseHandler responseHandler) {
		if (Functions.getNetworkState(context) == 0) {
			responseHandler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
		} else {
			try {
				AsyncHttpClient client = getClient(context);
				// Host and action are joined without a separator. The params travel form-encoded
				// in the body, and the logged query string is only a readable trace of them.
				String url = host + action;
				RequestParams rp = buildParams(params);
				LogUtil.log(url + "?" + rp.toString());
				client.setTimeout(TIMEOUT);
				client.post(context, url, rp, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				responseHandler.onFailure(-1, null, e.toString(), e);
			}
		}
	}
	/**
	 * post请求，参数作为请求体提交
	 *
	 * @param context         来源
	 * @param params          请求体内容
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context, String params, JsonHttpResponseHandler responseHandler) {
		httpPost(context, "", params, responseHandler);
	}
	/**
	 * post请求，参数作为请求体提交
	 *
	 * @param context         来源
	 * @param action          接口路径
	 * @param params          请求体内容
	 * @param responseHandler 请求后的返回处理
	 */
	public static void httpPost(Context context,String action ,String params, JsonHttpResponseHandler responseHandler) {
		if (Functions.getNetworkState(context) == 0) {
			responseHandler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
		} else {
			try {
				AsyncHttpClient client = getClient(context);
				String url = API_HOST + action;
				client.setTimeout(TIMEOUT);
				// The string becomes a UTF-8 body sent as application/octet-stream rather than as
				// form fields, and it always goes to API_HOST plus the action.
				HttpEntity entity=new StringEntity(params,"utf-8");
				client.post(context, url, entity,"application/octet-stream",responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				responseHandler.onFailure(-1, null, e.toString(), e);
			}
		}
	}
	/**
	 * post请求 提交文件
	 *
	 * @param ctx             来源
	 * @param filePath        提交的文件路径
	 */
	public static void httpPostFile(Context ctx, String filePath, JsonHttpResponseHandler responseHandler) {
		if (Functions.getNetworkState(ctx) == 0) {
			responseHandler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
		} else {
			try {
				AsyncHttpClient client = getClient(ctx);
				RequestParams params = new RequestParams();
				// Sent as a multipart part named "file". A missing file makes RequestParams.put
				// throw FileNotFoundException, which ends in onFailure.
				params.put("file", new File(filePath));
				client.post(API_FILE_UPLOAD, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				responseHandler.onFailure(-1, null, e.toString(), e);
			}
		}
	}
	/**
	 * post请求 提交文件
	 *
	 * @param ctx             来源
	 * @param filePath        提交的文件路径
	 * @param severPath        提交的服务器路径
	 */
	public static void httpPostFile(Context ctx, String filePath,String severPath, JsonHttpResponseHandler responseHandler) {
		if (Functions.getNetworkState(ctx) == 0) {
			responseHandler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
		} else {
			try {
				AsyncHttpClient client = getClient(ctx);
				RequestParams params = new RequestParams();
				params.put("file", new File(filePath));
				// Same flow as the fixed-endpoint upload, except that the target URL comes from
				// the caller.
				client.post(severPath, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				responseHandler.onFailure(-1, null, e.toString(), e);
			}
		}
	}
	/**
	 * get 下载文件
	 *
	 * @param url             要下载的url
	 */
	public static void httpDownloadFile(Context ctx, String url, BinaryHttpResponseHandler responseHandler) {
		if (Functions.getNetworkState(ctx) == 0) {
			// Binary handlers take a byte[] body, so the offline message is passed as its bytes in
			// the platform default charset.
			responseHandler.onFailure(-1, null, new String("未连接网络").getBytes(), new RuntimeException(""));
		} else {
			// Unlike the other methods, this uses a plain client without the persistent cookie
			// store or TIMEOUT, and it has no exception routing to the handler.
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, responseHandler);
		}
	}

	/**
	 * 获取Cookie
	 *
	 * @param context 来源
	 * @return 上下文环境中的Cookie
	 */
	public static PersistentCookieStore getCookie(Context context) {
		// Each call builds a new store over the cookies persisted for the application context, so
		// it reflects cookies saved by earlier requests.
		PersistentCookieStore cookie = new PersistentCookieStore(
				context.getApplicationContext());
		return cookie;
	}

	/**
	 * 移除Cookie
	 *
	 * @param context 来源
	 */
	public static void removeCookie(Context context) {
		PersistentCookieStore cookie = new PersistentCookieStore(
				context.getApplicationContext());
		// Clearing also removes the persisted cookies, so clients built later by getClient start
		// without them.
		cookie.clear();
	}

	/**
	 * 创建请求参数
	 *
	 * @param params 提交的参数列表
	 * @return 返回请求参数
	 */
	private static RequestParams buildParams(
			List<TwoValues<String, String>> params) {
		RequestParams rp = new RequestParams();

		for (TwoValues<String, String> p : params) {
			// Each pair becomes one form field, with mFirst as the name and mSecond as the value.
			rp.put(p.mFirst, p.mSecond);
		}

		return rp;
	}
	/**
	 * 创建请求参数
	 *
	 * @param params 提交的参数列表
	 * @return 返回请求参数
	 */
	private static String buildParamsToString(
			List<TwoValues<String, String>> params) throws UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();
		// Empty before the first pair and "&" after it, so pairs are joined with no leading or
		// trailing separator; an empty list yields an empty string.
		String limit = "";
		for (TwoValues<String, String> p : params) {
			// Names and values are URL-encoded as UTF-8, so spaces become "+" and an "&" or "="
			// inside a value cannot split the query. Duplicate names stay as repeated pairs.
			buf.append(limit).append(URLEncoder.encode(p.mFirst, "UTF-8")).append("=").append(URLEncoder.encode(p.mSecond, "UTF-8"));
			limit = "&";
		}
		return buf.toString();
	}

	/**
	 * 获取请求client
	 *
	 * @param ctx 上下文环境
	 * @return 返回client
	 */
	private static AsyncHttpClient getClient(Context ctx) {
		// Each call creates a new client, so per-request settings are not shared; cookies are
		// shared only through the persistent store.
		mClient = new AsyncHttpClient();
		// 定义一个存放cookie的PersistentCookieStore类
		PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
		mClient.setCookieStore(cookieStore);
		return mClient;
	}

	@SuppressWarnings("unchecked")
	public static List<TwoValues<String, String>> createrParams(
			TwoValues<String, String>... twoValues) {
		// Copies the varargs into a new mutable ArrayList in argument order; calling it with no
		// arguments gives an empty list.
		List<TwoValues<String, String>> params = new ArrayList<>();
		for (TwoValues<String, String> twoValues2 : twoValues) {
			params.add(twoValues2);
		}
		return params;
	}

}
