package android.data.remote;

import android.data.entity.AlarmListResp;
import android.data.entity.BaseResp;
import android.data.entity.ChildphoneResp;
import android.data.entity.GetMsgSosResp;
import android.data.entity.GetPhotoResp;
import android.data.entity.GetUserResp;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.UrlInterface;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server calls of the fragment screens. Each call posts its JSON in the form field "content" (through
 * HttpUtils; multipart, with the file in the field "file", when a file goes with it) on a background thread, reads the reply into the class
 * its caller waits for and posts that on EventBus from the main thread. A call that fails posts nothing, except
 * sendChildRecord, whose failure is posted as a FailedEvent with the caller's tag.
 */
public class HttpImpl {
    private static final String TAG = "HttpImpl";
    private static final String URL_IFC = UrlInterface.URL_default + "ifc/";
    private static HttpImpl instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    public static synchronized HttpImpl getInstance() {
        if (instance == null) {
            instance = new HttpImpl();
        }
        return instance;
    }

    /** The watch's phonebook. */
    public void getCfgMessage(String json) {
        post(UrlInterface.URL_SOS_GET, json, null, GetMsgSosResp.class, null);
    }

    public void saveChildCfgMsg(String json) {
        post(UrlInterface.URL_SOS_SAVE, json, null, BaseResp.class, null);
    }

    /** The SOS numbers, message and voice message of a child's phone. */
    public void getCfgMsgSos(String json) {
        post(URL_IFC + "getCfgMsgSos.html", json, null, GetMsgSosResp.class, null);
    }

    /** voiceFilePath is the recorded SOS voice message to upload, or "" for none. */
    public void saveChildCfgMsgSos(String json, String voiceFilePath) {
        post(URL_IFC + "saveChildCfgMsgSos.html", json, voiceFilePath, BaseResp.class, null);
    }

    public void getAlarmListInfo(String json) {
        post(URL_IFC + "getAlarmListInfo.html", json, null, AlarmListResp.class, null);
    }

    public void sendChildRecord(String json, String filePath, int tag) {
        post(URL_IFC + "sendChildRecord.html", json, filePath, BaseResp.class, tag);
    }

    public void getUserInfo(String json) {
        post(UrlInterface.URL_INITUSERINFO, json, null, GetUserResp.class, null);
    }

    public void getDeviceInfo(String json) {
        post(URL_IFC + "getDeviceInfo.html", json, null, ChildphoneResp.class, null);
    }

    /** Saves the device's alias, relationship, sex, height, weight and number. */
    public void updateDevicePhoto(String json) {
        post(URL_IFC + "updateDevicePhoto.html", json, null, BaseResp.class, null);
    }

    public void getDevicePhoto(String json) {
        post(URL_IFC + "getDevicePhoto.html", json, null, GetPhotoResp.class, null);
    }

    private void post(final String url, final String json, final String filePath, final Class<?> replyType, final Object tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object event;
                try {
                    String reply;
                    if (TextUtils.isEmpty(filePath)) {
                        JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(WeCareApp.getInstance(), url, new JSONObject(json));
                        if (result == null) {
                            throw new IOException("no reply from " + url);
                        }
                        reply = result.toString();
                    } else {
                        HttpPost post = new HttpPost(url);
                        post.setEntity(MultipartEntityBuilder.create()
                                .addTextBody("content", json, ContentType.create("text/plain", "UTF-8"))
                                .addBinaryBody("file", new File(filePath)).build());
                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            HttpResponse response = client.execute(post);
                            reply = EntityUtils.toString(response.getEntity(), "UTF-8");
                            if (response.getStatusLine().getStatusCode() != 200) {
                                throw new IOException(response.getStatusLine() + " " + reply);
                            }
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    }
                    event = gson.fromJson(reply, replyType);
                    if (event instanceof BaseResp) {
                        ((BaseResp) event).setTag(tag);
                    }
                } catch (Exception e) {
                    Log.e(TAG, url, e);
                    if (tag == null) {
                        return;
                    }
                    event = new FailedEvent(tag);
                }
                final Object result = event;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(result);
                    }
                });
            }
        });
    }
}
