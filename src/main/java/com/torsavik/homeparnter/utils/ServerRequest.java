/*
 * Wraps Volley POST requests that send a form-parameter map and deliver the reply through callback
 * interfaces. The three entry points differ only in how a response body is handed back.
 * requestForMap and requestForList first check the JSON "success" flag and convert the body with
 * StringUtils, while requestForString passes the raw body through. Failures reach
 * RequestReturnFail with "1" for an unreadable body, "2" for a Volley error, or otherwise the
 * server's own errcode and errmsg. Each call only enqueues the request on the caller's queue, and
 * the callbacks run later, when the queue delivers the response.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torsavik.homeparnter.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器请求
 */
public class ServerRequest {

	/**
	 * Expects the body to be a top-level JSON object; on success the whole body string, not a
	 * sub-object, goes to StringUtils.parseJsonstring. The context is used only to look up failure
	 * messages.
	 */
	public static void requestForMap(final Context context,
			final String url, final Map<String, String> paramsMap,
			RequestQueue requestQueue,
			final RequestReturnMapSuccess requestReturnMapSuccess,
			final RequestReturnFail requestReturnFail) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("请求返回", response);
						// The catch also covers exceptions thrown by the parser or by the caller's
						// success callback, so such a throw turns into a "1" failure after the
						// success path has already started.
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getBoolean throws if "success" is missing or not a boolean, so a
							// body like {"ok":true} ends in the catch as code "1". Likewise, a
							// false flag without "errcode" or "errmsg" falls to "1".
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								requestReturnMapSuccess
										.onResultSuccess(StringUtils.parseJsonstring(response));
							} else {
								requestReturnFail.onResultFail(
										jsonObject.getString("errcode"),
										jsonObject.getString("errmsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							requestReturnFail.onResultFail("1",
									context.getString(R.string.fail_json));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 请求有误时
						error.printStackTrace();
						// Code "2" covers every VolleyError, such as no connection, a timeout or a
						// non-2xx status.
						requestReturnFail.onResultFail("2",
								context.getString(R.string.fail_request));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this while building the request body, and a null map returns null,
				// so no form body is sent. Values that StringUtils.isEmpty flags are replaced with
				// "" in the caller's own map. Using put on an existing key during the loop does
				// not add or remove entries, so it does not change the map's structure.
				if (paramsMap != null) {
					// 只记录参数名，避免密码等敏感值进入日志
					Log.e("请求参数", paramsMap.keySet().toString());
					for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						if (StringUtils.isEmpty(value)) {
							paramsMap.put(key, "");
						}
					}
				}
				return paramsMap;
			}
		};
		// Returns at once; neither callback has run yet.
		requestQueue.add(stringRequest);
	}

	/**
	 * Same contract as requestForMap, except that a successful body is converted by
	 * StringUtils.parseJsonArraystring into a list of maps.
	 */
	public static void requestForList(final Context context,
			final String url, final Map<String, String> paramsMap,
			RequestQueue requestQueue,
			final RequestReturnListSuccess requestReturnListSuccess,
			final RequestReturnFail requestReturnFail) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("请求返回", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								requestReturnListSuccess
										.onResultSuccess(StringUtils.parseJsonArraystring(response));
							} else {
								requestReturnFail.onResultFail(
										jsonObject.getString("errcode"),
										jsonObject.getString("errmsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							requestReturnFail.onResultFail("1",
									context.getString(R.string.fail_json));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 请求有误时
						requestReturnFail.onResultFail("2",
								context.getString(R.string.fail_request));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (paramsMap != null) {
					// 只记录参数名，避免密码等敏感值进入日志
					Log.e("请求参数", paramsMap.keySet().toString());
					for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						if (StringUtils.isEmpty(value)) {
							paramsMap.put(key, "");
						}
					}
				}
				return paramsMap;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Reads no JSON, so any body the queue delivers, including one with "success" false, reaches
	 * the success callback, and code "1" is never produced here.
	 */
	public static void requestForString(final Context context,
			final String url, final Map<String, String> paramsMap,
			RequestQueue requestQueue,
			final RequestReturnStringSuccess requestReturnStringSuccess,
			final RequestReturnFail requestReturnFail) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("请求返回", response);
						requestReturnStringSuccess.onResultSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 请求有误时
						error.printStackTrace();
						requestReturnFail.onResultFail("2",
								context.getString(R.string.fail_request));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (paramsMap != null) {
					// 只记录参数名，避免密码等敏感值进入日志
					Log.e("请求参数", paramsMap.keySet().toString());
					for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						if (StringUtils.isEmpty(value)) {
							paramsMap.put(key, "");
						}
					}
				}
				return paramsMap;
			}
		};
		requestQueue.add(stringRequest);
	}

	public interface RequestReturnStringSuccess {
		void onResultSuccess(String result);
	}

	public interface RequestReturnMapSuccess {
		void onResultSuccess(Map<String, String> map);
	}

	public interface RequestReturnListSuccess {
		void onResultSuccess(List<Map<String, String>> list);
	}

	/**
	 * errCode is "1" or "2" from this class, or the server's errcode; errCom is the matching
	 * message.
	 */
	public interface RequestReturnFail {
		void onResultFail(String errCode, String errCom);
	}

	public interface RequestReturnImage {
		void onResultImage(Drawable res);
	}

	public interface RequestReturnImageBitmap {
		void onResultImage(Bitmap res);
	}

}
