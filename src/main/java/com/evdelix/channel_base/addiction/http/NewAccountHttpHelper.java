/*
 * Wraps two POST calls to the account server for the anti-addiction managers and turns the JSON
 * replies into UnionCallBack results. Both read "ret": 1 is success, and any other value goes to
 * onFailure with "msg". Network failures and unparsable replies never reach the caller. Instead
 * the same request is reposted after one second through a Handler, with no retry limit.
 * reportUserAge also retries after server errors, so a rejected report calls onFailure once per
 * second.
 */
package com.evdelix.channel_base.addiction.http;

import android.os.Handler;

import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountHttpHelper {

    public static final String ERROR_NET_EXCEPTION_O = "网络异常";
    public static final String ERROR_NET_EXCEPTION = "网络错误～";
    public static final String ERROR_DATA_ANALAYSIS = "数据解析失败";

    private static NewAccountHttpHelper mInstance;


    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have a Looper. All retries are posted to it.
     */
    private Handler mHandler = new Handler();
    public static NewAccountHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (NewAccountHttpHelper.class) {
                if (mInstance == null) {
                    mInstance = new NewAccountHttpHelper();
                }
            }
        }
        return mInstance;
    }


    /**
     * The same map object is resent on every retry.
     */
    public void checkIndulge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://auth.provider.example/v1/userCenter/userAntiCheck", map, new BCallback() {
            @Override
            public void onResponse(String content) {
                try {
                    LogUtil.d(content);
                    JSONObject bodyJson = new JSONObject(content);
                    // A missing or non-integer ret throws JSONException and leads to the retry
                    // path, not onFailure.
                    int ret = bodyJson.getInt("ret");
                    if (ret == 1) {
                        // AddictionManager casts this object straight to JSONObject.
                        final JSONObject contentObject = bodyJson.getJSONObject("content");
                        LogUtil.d("checkIndulge success");
                        unionCallBack.onSuccess(contentObject);
                    } else {
                        // If msg is missing, getString throws, so the caller gets no onFailure and
                        // the request is retried instead.
                        String msg = bodyJson.getString("msg");
                        unionCallBack.onFailure(ret, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("checkIndulge " + "数据解释错误～");
                    // Reposts the identical request after 1000 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIndulge(map,unionCallBack);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                // Network failures repeat every second for as long as the request keeps failing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIndulge(map,unionCallBack);
                    }
                }, 1000);
            }
        });
    }


    /**
     * 上报用户防沉迷  渠道反馈的用户年龄
     */
    public void reportUserAge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        // Sends the same map on every retry, posted through the same Handler as checkIndulge.
        BHttpUtil.getInstance().post("https://auth.provider.example/v1/userCenter/otherAntiAddiction", map, new BCallback() {
            @Override
            public void onResponse(String content) {
                try {
                    LogUtil.d(content);
                    JSONObject bodyJson = new JSONObject(content);
                    int ret = bodyJson.getInt("ret");
                    if (ret == 1) {
                        // The success value is Boolean true; HardCoreAddictionManager does not
                        // read it.
                        unionCallBack.onSuccess(true);
                    } else {
                        String msg = bodyJson.getString("msg");
                        unionCallBack.onFailure(ret, msg);
                        // The server error is reported first, then the same report is resent after
                        // 1000 ms.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportUserAge(map,unionCallBack);
                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("reportUserAge " + "数据解释错误～");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportUserAge(map,unionCallBack);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                // As with checkIndulge, network errors retry every second without a limit and are
                // not reported to the caller.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportUserAge(map,unionCallBack);
                    }
                }, 1000);

            }
        });
    }

}
