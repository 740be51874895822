/*
 * Performs blocking HTTP transfers with the Apache HttpClient: fetching an image into a Bitmap,
 * uploading a file as a raw POST body, downloading a file into a local directory, and posting a
 * JSON object to get a JSON reply back. Each public method builds its own client through
 * getHttpClient, runs one request, and shuts that client's connection manager down in a finally
 * block, so no connection state is shared between calls. I/O and protocol failures during a
 * request are logged and turned into a null or false return rather than thrown. Only a 200 status
 * counts as success, except in uploadHttpFile, which accepts any 2xx code.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpFileUtils {
  private static final String TAG = HttpFileUtils.class.getSimpleName();
  /**
   * 60 * 1000 = 60,000 ms; it is applied only as the connection timeout, not as a read timeout.
   */
  private static final int REQUEST_TIMEOUT = 60 * 1000;

  /**
   * Returns a new client on every call, so each caller owns it and must shut its connection
   * manager down when done, as every method here does in finally.
   */
  private static HttpClient getHttpClient() {
    BasicHttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
    HttpClient httpClient = new DefaultHttpClient(httpParams);
    return httpClient;
  }

  /**
   * Returns null on a non-200 status, an empty entity, an undecodable stream or any I/O error;
   * when both sizes are positive the result has exactly reqWidth x reqHeight pixels.
   */
  public static Bitmap getHttpBitmap(String imgPath, final int reqWidth, final int reqHeight) {
    Bitmap bitmap = null;
    InputStream inputStream = null;
    HttpClient httpClient = getHttpClient();
    HttpGet httpGet = new HttpGet(imgPath);
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = false;
    // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888, so
    // transparent areas of the image are lost.
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;// 同时设置才会有效
    opt.inInputShareable = true;
    try {
      HttpResponse httpResponse = httpClient.execute(httpGet);
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
          inputStream = httpEntity.getContent();
          if (inputStream != null) {
            // A zero or negative value for either size means keep the decoded size, e.g. (0, 300)
            // decodes at full size and ignores the 300.
            if (reqWidth <= 0 || reqHeight <= 0) {// 不压缩
              bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            } else {// 压缩
              Bitmap mbitmap = BitmapFactory.decodeStream(inputStream, null, opt);
              if (mbitmap != null) {
                // The scale ignores aspect ratio: an 800x600 image asked for 100x100 comes out
                // square and distorted.
                bitmap = Bitmap.createScaledBitmap(mbitmap, reqWidth, reqHeight, true);
                // createScaledBitmap can return its input unchanged when the size already matches,
                // so recycling without this check would destroy the bitmap being returned.
                if (bitmap != mbitmap) {
                  mbitmap.recycle();
                }
              }
            }
          }
        }
      }
    } catch (ClientProtocolException e) {
      Log.e(TAG, "catch ClientProtocolException ", e);
    } catch (IOException e) {
      Log.e(TAG, "catch IOException ", e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.e(TAG, "finally IOException ", e);
        }
      }
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
    return bitmap;
  }

  /**
   * Returns true only when the server answers 2xx with a body; a missing file, null or empty URL
   * returns false without any request.
   */
  public static boolean uploadHttpFile(String httpUrl, File uploadFile) {
    boolean uploadSuccess = false;
    if (httpUrl != null
        && !"".equals(httpUrl)
        && uploadFile != null
        && uploadFile.exists()) {
      HttpClient httpClient = getHttpClient();
      HttpPost httpPost = new HttpPost(httpUrl);
      // The whole file is sent as the raw request body with an empty content type, not as a
      // multipart form.
      FileEntity entity = new FileEntity(uploadFile, "");
      try {
        // The name goes in a custom header, URL-encoded as UTF-8 so spaces and non-ASCII
        // characters survive, e.g. "my file.txt" becomes "my+file.txt".
        httpPost.setHeader("filename", URLEncoder.encode(uploadFile.getName(), "utf-8"));
        httpPost.setEntity(entity);
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity resEntity = response.getEntity();
        int statusCode = response.getStatusLine().getStatusCode();
        // Integer division groups codes by class: 204 / 100 = 2 passes, while 301 / 100 = 3 and
        // 404 / 100 = 4 fail.
        if (statusCode / 100 != 2) {
          Log.e(TAG, "文件上传失败！ status=" + statusCode);
        } else if (resEntity != null) {
          Log.e(TAG, "文件上传成功！ \n " + EntityUtils.toString(resEntity, "utf-8"));
          uploadSuccess = true;
        } else {
          Log.e(TAG, "服务器无响应！");
        }
      } catch (ClientProtocolException e) {
        Log.e(TAG, "catch ClientProtocolException ", e);
      } catch (IOException e) {
        Log.e(TAG, "catch IOException ", e);
      } finally {
        if (httpClient != null) {
          httpClient.getConnectionManager().shutdown();
        }
      }
    }

    return uploadSuccess;
  }

  /**
   * Saves the response body as a file in directory and returns its absolute path, or null when the
   * arguments are missing or the download fails.
   */
  public static String downloadHttpFile(String httpUrl, File directory) {

    Log.e(TAG, "httpUrl= " + httpUrl + ",directory=" + directory);
    if (httpUrl == null || "".equals(httpUrl) || directory == null) {
      return null;
    }
    String url = null;
    String domain = UrlInterface.serverDomain;
    String domain1 = UrlInterface.localDomain;
    // A relative path is joined to the file server, e.g. "/img/front_a.jpg" becomes
    // URL_FILE_SERVER + "/img/front_a.jpg"; URLs already starting with one of the three known
    // prefixes are used as given.
    if (!(httpUrl.startsWith(UrlInterface.URL_FILE_SERVER) || httpUrl.startsWith(domain) || httpUrl.startsWith(domain1))) {
      url = UrlInterface.URL_FILE_SERVER + httpUrl;
    } else {
      url = httpUrl;
    }
    // The name comes from httpUrl after its last "/", e.g. "/img/front_a.jpg" gives "front_a.jpg";
    // with no "/" the whole string is used, since lastIndexOf gives -1 and -1 + 1 = 0.
    String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
    // Only one prefix is stripped, but every occurrence of it: "front_back_a.jpg" becomes
    // "back_a.jpg", and "back_" is then left in place.
    if (fileName.contains("front_")) {
      fileName = fileName.replace("front_", "");
    } else if (fileName.contains("back_")) {
      fileName = fileName.replace("back_", "");
    }
    Log.e(TAG, "MessageService   fileName = " + fileName);
    String fileDownloadPath = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    HttpClient httpClient = getHttpClient();
    HttpGet httpGet = new HttpGet(url);
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = false;
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;// 同时设置才会有效
    opt.inInputShareable = true;
    try {
      HttpResponse httpResponse = httpClient.execute(httpGet);
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
          inputStream = httpEntity.getContent();
          if (inputStream != null) {
            int count = 0;
            byte[] buffer = new byte[1024];
            if (! directory.exists()) {
              // If the directory cannot be created, the FileOutputStream below throws and the
              // method returns null through the IOException catch.
              directory.mkdirs();
            }
            Log.v(TAG, "picture save path=" + directory.getAbsolutePath());
            // An existing file of the same name is truncated and overwritten.
            outputStream = new FileOutputStream(new File(directory, fileName));
            while ((count = inputStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // The path is set only after the whole body has been copied and both streams closed,
            // so any earlier failure leaves it null.
            fileDownloadPath = directory.getAbsolutePath() + "/" + fileName;
          } else {
            Log.v(TAG, "inputStream failed");
          }
        } else {
          Log.v(TAG, "httpResponse.getEntity failed");
        }
      } else {
        Log.v(TAG, "getStatusCode failed");
      }
    } catch (ClientProtocolException e) {
      Log.e(TAG, "catch ClientProtocolException ", e);
    } catch (IOException e) {
      Log.e(TAG, "catch IOException ", e);
    } catch (Exception e) {
      Log.e(TAG, "catch IOException ", e);
    } finally {
      // When an exception stops the copy midway, these closes release the streams that the try
      // block never reached.
      try {
        if (outputStream != null) {
          outputStream.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        Log.e(TAG, "finally IOException ", e);
      }
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
    return fileDownloadPath;
  }

  /**
   * Returns null when no network is connected, the status is not 200, or the request or JSON
   * parsing throws.
   */
  public static JSONObject httpClientPost(Context ctx, String url, JSONObject requestJson) {
    JSONObject unreadJson = null;
    if (HttpUtils.getConnectedType(ctx) != -1) {
      StringBuilder sb = new StringBuilder();
      HttpClient httpClient = getHttpClient();
      HttpPost httpPost = new HttpPost(url);
      httpPost.addHeader("Authorization", "your token");
      httpPost.addHeader("Content-Type", "application/json");
      httpPost.addHeader("User-Agent", "imgfornote");

      // requestJson must be non-null; it is read before the try, so a null throws to the caller.
      String param = requestJson.toString();
      try {
        // getBytes uses the platform default charset, while the Content-Type header names no
        // charset.
        HttpEntity entitiy = new ByteArrayEntity(param.getBytes());
        httpPost.setEntity(entitiy);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
          HttpEntity httpEntity = httpResponse.getEntity();
          if (httpEntity != null) {
            InputStream instream = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
            String line = null;

            // Lines are joined without separators, which keeps JSON valid because newlines between
            // tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
              sb.append(line);
            }
            unreadJson = new JSONObject(sb.toString());
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "catch Exception ", e);
      } finally {
        if (httpClient != null) {
          httpClient.getConnectionManager().shutdown();
        }
      }
    }
    return unreadJson;
  }

}
