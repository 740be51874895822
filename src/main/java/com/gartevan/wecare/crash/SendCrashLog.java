/*
 * Uploads one crash report as form-encoded JSON on a background thread and, only when the server
 * answers with state 0, deletes the crash file given at construction, so a failed upload leaves it
 * on disk.
 */
package com.gartevan.wecare.crash;

import com.gartevan.wecare.utils.UrlInterface;

import android.content.Context;
import android.os.AsyncTask;

import com.gartevan.wecare.utils.HttpUtils;

import java.io.File;

import org.json.JSONObject;

public class SendCrashLog extends AsyncTask<JSONObject, String, Boolean> {
    Context context;
    File file;

    public SendCrashLog(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        String url = UrlInterface.URL_EXCEPTIONINFO;
        // An empty JSON object sends nothing and counts as failure; params[0] itself must be
        // non-null or this throws.
        if (params[0].length() == 0) {
            return false;
        } else {
            JSONObject json = HttpUtils.postUrlEncodedFormEntityJson(context, url, params[0]);
            if(json != null) {
                // optInt yields 0 when "state" is absent, so a reply without that key also counts
                // as success.
                int state = json.optInt("state");
                if(state == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result && file != null && file.exists()) {
            file.delete();
        }
    }
}
