/*
 * Checks network connectivity and runs blocking GET and POST requests whose responses are parsed
 * as JSON. Every request method first asks getConnectedType whether a connected network exists and
 * skips the request when it returns -1. Most of them also build a broadcast Intent with the
 * com.gartevan.wecare.Network action and a Connect-Type extra, and send it when the device is
 * offline or the request fails at the transport level, so receivers can react to lost
 * connectivity. Results come back as a JSONObject, or as a raw String from postData, with null
 * meaning no usable 200 response.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final int REQUEST_TIMEOUT = 60 * 1000;// 连接超时60秒

    /**
     * Same settings as in HttpFileUtils: a fresh client per call with only the 60-second connect
     * timeout set.
     */
    private static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    /**
     * 获取当前网络连接类型
     * 
     * @return 返回类型为-1时，网络不可用，反之返回ConnectivityManager类里的TYPE_*常量
     */
    public static int getConnectedType(Context context) {
        // A null context, no active network, or a network that is not both available and connected
        // all give -1.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null && mNetworkInfo.isAvailable()
                    && mNetworkInfo.isConnected()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * Gives the same answer as getConnectedType(context) != -1, but as a boolean.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable())
                return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Performs a GET and parses the body as JSON; returns null when offline, on a non-200 status,
     * or on any caught failure.
     */
    public static JSONObject getData(Context context, String url) {
        JSONObject unreadJSONObject = null;

        Intent refreshIntent = new Intent();
        refreshIntent.setAction("com.gartevan.wecare.Network");
        // The extra records the connection type at this moment; the check below queries it again,
        // so the two readings can differ if the network changes in between.
        refreshIntent.putExtra("Connect-Type", getConnectedType(context));

        if (HttpUtils.getConnectedType(context) != -1) {
            HttpClient httpClient = getHttpClient();
            HttpGet httpGet = new HttpGet(url);
            String retSrc = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // A non-200 status returns null without sending the broadcast.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    retSrc = EntityUtils.toString(httpEntity);
                    unreadJSONObject = new JSONObject(retSrc);
                }
            } catch (ClientProtocolException e) {
                Log.e("tag" , "HttpUtils 客户端协议异常！！！！！！", e);
                // A protocol or I/O failure is treated as a connectivity problem and reported to
                // receivers of the broadcast.
                if (retSrc == null){
                    context.sendBroadcast(refreshIntent);
                }
            } catch (IOException e) {
                Log.e("tag", "HttpUtils IO异常！！！！！！", e);
                if (retSrc == null){
                    context.sendBroadcast(refreshIntent);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON returns null but sends no broadcast, since the
                // network itself worked.
                Log.e("tag", "HttpUtils JSONException异常！！！！！！", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } else {
            context.sendBroadcast(refreshIntent);
        }

        return unreadJSONObject;
    }

    /**
     * Sends a POST with no body and returns the raw response text, or null when offline or the
     * status is not 200; request exceptions are not caught and reach the caller.
     */
    public static String postData(Context context, String url) throws Exception {
        String retSrc = null;
        if (HttpUtils.getConnectedType(context) != -1) {
            HttpClient httpClient = getHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                retSrc = EntityUtils.toString(httpEntity);
            }
        }
        return retSrc;
    }

    /**
     * Wraps the whole JSON object in a single form field and parses the reply as JSON, with the
     * same broadcast rules as getData.
     */
    public static JSONObject postUrlEncodedFormEntityJson(Context context, String url, JSONObject postJson) {
	JSONObject unreadJSONObject = null;

	Intent refreshIntent = new Intent();
	refreshIntent.setAction("com.gartevan.wecare.Network");
	refreshIntent.putExtra("Connect-Type", getConnectedType(context));

	if (HttpUtils.getConnectedType(context) != -1) {
	    HttpPost post = new HttpPost(url);
	    String retSrc = null;
	    HttpClient httpClient = getHttpClient();

	    try {
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		    // The field is named content, so {"a":1} is sent as content=%7B%22a%22%3A1%7D in a
		    // UTF-8 url-encoded form body.
		    params.add(new BasicNameValuePair("content", postJson.toString().trim()));
		    post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		    // Logs the URL with the unencoded parameters, and below the status code, at debug
		    // level for every request.
		    Log.d("tag",url + " " + params.toString());
		    HttpResponse httpResponse = httpClient.execute(post);
		    Log.d("tag",url + " " + httpResponse.getStatusLine().getStatusCode());
		    if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				retSrc = EntityUtils.toString(httpEntity);
				unreadJSONObject = new JSONObject(retSrc);
		    }
		    if (unreadJSONObject != null) {
		    	Log.v("tag","result= " + unreadJSONObject.toString());
		    }
	    } catch (UnsupportedEncodingException e) {
	        Log.e("tag" , "HttpUtils 不支持编码异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (ClientProtocolException e) {
	        Log.e("tag" , "HttpUtils 客户端协议异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (IOException e) {
	        Log.e("tag", "HttpUtils IO异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (JSONException e) {
	        Log.e("tag", "HttpUtils JSONException异常！！！！！！", e);
	    } finally {
	        httpClient.getConnectionManager().shutdown();
	    }
	} else {
	    context.sendBroadcast(refreshIntent);
	}
		return unreadJSONObject;
    }

    /**
     * Posts the JSON text itself as the request body and parses the reply as JSON.
     */
    public static JSONObject postStringEntityJson(Context context, String url, JSONObject postJson) {
	JSONObject responseJson = null;

	Intent refreshIntent = new Intent();
	refreshIntent.setAction("com.gartevan.wecare.Network");
	refreshIntent.putExtra("Connect-Type", getConnectedType(context));

	if (HttpUtils.getConnectedType(context) != -1) {
	    HttpPost request = new HttpPost(url);
	    String retSrc = null;

	    try {
	    	// The JSON is encoded as UTF-8 and sent as is, not wrapped in a form field as in
	    	// postUrlEncodedFormEntityJson.
	    	StringEntity se = new StringEntity(postJson.toString(), "UTF-8");
	    	request.setEntity(se);
	    	// The client is created inline for this one request and never stored in a variable.
	    	HttpResponse httpResponse = getHttpClient().execute(request);
	    	if (httpResponse.getStatusLine().getStatusCode() == 200) {
	    		retSrc = EntityUtils.toString(httpResponse.getEntity());
	    		responseJson = new JSONObject(retSrc);
	    	}

	    } catch (UnsupportedEncodingException e) {
	        Log.e("tag" , "不支持编码异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (ClientProtocolException e) {
	        Log.e("tag" , "客户端协议异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (IOException e) {
	        Log.e("tag", "IO异常！！！！！！", e);
	        if (retSrc == null){
	            context.sendBroadcast(refreshIntent);
	        }
	    } catch (JSONException e) {
	        Log.e("tag", "JSON议异常！！！！！！", e);
	        // Unlike the other methods here, an unparsable reply also triggers the connectivity
	        // broadcast.
	        context.sendBroadcast(refreshIntent);
	    }
	} else {
	    context.sendBroadcast(refreshIntent);
	}
	return responseJson;
    }
    
    /**
     * Overload taking caller-built form fields instead of one JSON field; it follows the same
     * status, parsing and broadcast rules as the JSON version.
     */
    public static JSONObject postUrlEncodedFormEntityJson(Context context, String url, List<NameValuePair> params) {
		JSONObject unreadJSONObject = null;

		Intent refreshIntent = new Intent();
		refreshIntent.setAction("com.gartevan.wecare.Network");
		refreshIntent.putExtra("Connect-Type", getConnectedType(context));

		if (HttpUtils.getConnectedType(context) != -1) {
		    HttpPost post = new HttpPost(url);
		    String retSrc = null;
		    HttpClient httpClient = getHttpClient();
	
		    try {
		    	post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			    HttpResponse httpResponse = httpClient.execute(post);
			    if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					retSrc = EntityUtils.toString(httpEntity);
					unreadJSONObject = new JSONObject(retSrc);
			    }
		    } catch (UnsupportedEncodingException e) {
		        Log.e("tag" , "HttpUtils 不支持编码异常！！！！！！", e);
		        if (retSrc == null){
		            context.sendBroadcast(refreshIntent);
		        }
		    } catch (ClientProtocolException e) {
		        Log.e("tag" , "HttpUtils 客户端协议异常！！！！！！", e);
		        if (retSrc == null){
		            context.sendBroadcast(refreshIntent);
		        }
		    } catch (IOException e) {
		        Log.e("tag", "HttpUtils IO异常！！！！！！", e);
		        if (retSrc == null){
		            context.sendBroadcast(refreshIntent);
		        }
		    } catch (JSONException e) {
		        Log.e("tag", "HttpUtils JSONException异常！！！！！！", e);
		    } finally {
		        httpClient.getConnectionManager().shutdown();
		    }
		} else {
		    context.sendBroadcast(refreshIntent);
		}

		return unreadJSONObject;
    }
    
}
