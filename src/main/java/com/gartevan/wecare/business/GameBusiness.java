/*
 * Runs the recreation-time requests (select, add, modify, delete, control) against a server on
 * background threads and reports each outcome to the Handler given at construction. Each public
 * method starts a new thread that posts the caller's JSON to one URL through HttpUtils. In a
 * finally block it then sends exactly one Message, whose what names the operation and whose arg1
 * is SUCCESS or FAIL. The calls share no state besides the handler and context, and their replies
 * may arrive in any order.
 */
package com.gartevan.wecare.business;

import com.gartevan.wecare.utils.UrlInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.GameModel;
import com.gartevan.wecare.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBusiness {
    /**
     * Receives every result Message; sendMessage is called from the worker threads, so results are
     * handled on the handler's own looper thread.
     */
    Handler mHandler = null;

    /**
     * Both arguments must be non-null, because every worker thread calls the context for
     * getApplicationContext and getString and calls the handler for sendMessage.
     */
    public GameBusiness(Handler handler, Context c) {
        mHandler = handler;
        mContext = c;
    }

    /**
     * The WHAT_ codes go in Message.what to say which request finished, while SUCCESS and FAIL go
     * in arg1; the two ranges do not overlap.
     */
    public static final int WHAT_SELECT = 1;
    public static final int WHAT_ADD = 2;
    public static final int WHAT_MODIY = 3;
    public static final int WHAT_DEL = 4;
    public static final int WHAT_CONTROL = 5;
    public static final int SUCCESS = 10;
    public static final int FAIL = 11;
    /**
     * Supplies the application context for the HTTP call and the localized server_fail text used
     * as the default failure message.
     */
    Context mContext = null;

    // 修改娱乐时间段
    public void modifyRecreationTime(final JSONObject jsonObj) {
        // The network call runs on its own thread so that this method returns at once to the
        // caller.
        new Thread() {
            public void run() {
                super.run();
                JSONObject resultJson = null;
                try {
                    String URL = UrlInterface.URL_UPDATE_RECREATION_TIME;
                    resultJson = HttpUtils.postUrlEncodedFormEntityJson(
                            mContext.getApplicationContext(), URL,
                            jsonObj);
                } catch (Exception e) {
                    // The exception is only printed; resultJson stays null, so the finally block
                    // reports FAIL with the server_fail text.
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the request threw. The message starts as FAIL with
                    // generic text and changes only when a parsed response arrived.
                    Message msg = new Message();
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.server_fail);
                    if (resultJson != null) {
                        // optInt yields 0 when "state" is missing or not numeric, so a response
                        // without a state field counts as success.
                        int state = resultJson.optInt("state");
                        if (state == 0) {
                            // On success obj keeps the default server_fail text, so handlers must
                            // read arg1, not obj, to tell the outcome.
                            msg.arg1 = SUCCESS;
                            // Modify returns no id, so arg2 is set to -1, whereas add puts the
                            // server's time_id there.
                            msg.arg2 = -1;
                        } else {
                            msg.arg1 = FAIL;
                            // optString yields an empty string when "msg" is absent, so the
                            // handler may show empty text.
                            msg.obj = resultJson.optString("msg");
                        }
                    }
                    msg.what = WHAT_MODIY;
                    mHandler.sendMessage(msg);
                }

            }

        }.start();
    }

    public void addRecreationTime(final JSONObject jsonObj) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject resultJson = null;
                try {
                    String URL = UrlInterface.URL_ADD_RECREATION_TIME;
                    resultJson = HttpUtils.postUrlEncodedFormEntityJson(
                            mContext.getApplicationContext(), URL,
                            jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.server_fail);
                    if (resultJson != null) {
                        int state = resultJson.optInt("state");
                        if (state == 0) {
                            msg.arg1 = SUCCESS;
                            // The id of the newly created period; optInt gives 0 if the response
                            // lacks "time_id".
                            msg.arg2 = resultJson.optInt("time_id");
                        } else {
                            msg.arg1 = FAIL;
                            msg.obj = resultJson.optString("msg");
                        }
                    }
                    msg.what = WHAT_ADD;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    public void selectRecreationList(final JSONObject jsonObj) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject resultJson = null;
                try {
                    String URL = UrlInterface.URL_SELECT_TIME_LIST;
                    resultJson = HttpUtils.postUrlEncodedFormEntityJson(mContext.getApplicationContext(), URL, jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.server_fail);
                    // The list goes into obj only on success, so obj is a String on FAIL and an
                    // ArrayList of GameModel on SUCCESS; check arg1 before casting.
                    ArrayList<GameModel> gameList = new ArrayList<GameModel>();
                    if (resultJson != null) {
                        int state = resultJson.optInt("state");
                        if (state == 0) {
                            msg.arg1 = SUCCESS;

                            // The same list object is filled below, so the entries added in the
                            // loop are visible through the message.
                            msg.obj = gameList;

                            JSONArray times = resultJson.optJSONArray("times");

                            // A missing "times" array still gives SUCCESS with an empty list; for
                            // example, an array of two entries yields a list of two models in the
                            // same order.
                            for (int i = 0; times != null && i < times.length(); i++) {
                                GameModel gameModel = new GameModel();

                                // Each field is read with opt getters, so a missing key gives 0
                                // for numbers and an empty string for text rather than an
                                // exception.
                                JSONObject timeJson = times.optJSONObject(i);
                                gameModel.setTimeId(timeJson.optInt("timeId"));
                                gameModel.setChildId(timeJson.optString("childId"));
                                gameModel.setStartDateTime(timeJson.optString("startDateTime"));
                                gameModel.setEndDateTime(timeJson.optString("endDateTime"));
                                gameModel.setChildDay(timeJson.optInt("childDay"));
                                gameModel.setCreateTime(timeJson.optString("createTime"));
                                gameModel.setUseState(timeJson.optInt("useState"));
                                gameList.add(gameModel);
                            }
                        } else {
                            msg.arg1 = FAIL;
                            msg.obj = resultJson.optString("msg");
                        }
                    }
                    msg.what = WHAT_SELECT;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    public void delRecreationTime(final JSONObject jsonObj) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject resultJson = null;
                try {
                    String URL = UrlInterface.URL_DEL_RECETION_TIME;
                    resultJson = HttpUtils.postUrlEncodedFormEntityJson(
                            mContext.getApplicationContext(), URL,
                            jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.server_fail);
                    if (resultJson != null) {
                        int state = resultJson.optInt("state");
                        if (state == 0) {
                            // Delete succeeds with no payload; arg2 stays 0 and obj keeps the
                            // default text.
                            msg.arg1 = SUCCESS;
                        } else {
                            msg.arg1 = FAIL;
                            msg.obj = resultJson.optString("msg");
                        }
                    }
                    msg.what = WHAT_DEL;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    public void controlRecreationTime(final JSONObject jsonObj) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject resultJson = null;
                try {
                    // Same flow as delete, differing only in the URL posted to and the
                    // WHAT_CONTROL code in what.
                    String URL = UrlInterface.URL_CONTROL_RECETION_TIME;
                    resultJson = HttpUtils.postUrlEncodedFormEntityJson(
                            mContext.getApplicationContext(), URL,
                            jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.server_fail);
                    if (resultJson != null) {
                        int state = resultJson.optInt("state");
                        if (state == 0) {
                            msg.arg1 = SUCCESS;
                        } else {
                            msg.arg1 = FAIL;
                            msg.obj = resultJson.optString("msg");
                        }
                    }
                    msg.what = WHAT_CONTROL;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

}
