/*
 * Reports a channel-supplied user age to the server. Once the server accepts it, the user is
 * handed to AddictionManager.checkIndulge for time tracking. The context-taking reportUserAge
 * stores the user, SDK, age and context, then calls the boolean overload, which posts only when
 * the SDK reports a successful login and a user is set.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 渠道接的都是硬核的防沉迷接口
 */
public class HardCoreAddictionManager {
    private static HardCoreAddictionManager sInstance;
    /**
     * NORMAL is a static constant declared below, so it is already 0 when this instance field is
     * set.
     */
    int authType = NORMAL;
    Timer timer = null;
    TimerTask  task = null;
    private final String USER_ONLINE_TIME  = "user_online_time";
    private final String USER_START_TIME  = "user_start_time";
    private Context mContext;
    /** 上次心跳的游戏开始时间 */
    private int startTime;
    /** 当前游戏在线时长 */
    private int onlineTime;
    /** 防沉迷可玩时长 */
    private int canPlayTime;
    private UnionUserInfo unionUserInfo;
    private IUnionSdk mUnionSdk;
    /** 心跳周期 默认60s一次*/
    private int  timePeriod = 60;
    /** 当前登录状态 */
    private boolean isSecondLoginSuccess;
    private String antiMsg;
    private String wallowMsg;
    private int  userAge;

    private boolean isPreventing;
    public final static int NORMAL = 0;
    public static HardCoreAddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (HardCoreAddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new HardCoreAddictionManager();
                }
            }
        }
        return sInstance;
    }

    int user_anti_type;
    private HardCoreAddictionManager() {
    }
    public int getCanPlayTime() {
        return canPlayTime;
    }

    /**
     * 渠道在启动的时候上报用户年龄
     */
    public void  reportUserAge(Context context,UnionUserInfo unionUserInfo, int age,IUnionSdk unionSdk){
        this.unionUserInfo = unionUserInfo;
        mUnionSdk = unionSdk;
        userAge = age;
        // The SDK's login flag decides whether the boolean overload sends anything.
        isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        user_anti_type = 0;

        mContext = context;
        // The fields are set first because the boolean overload and its callback read them.
        reportUserAge(isSecondLoginSuccess);
    }
    /**
     * 上报防沉迷
     */
    public void reportUserAge(boolean isSecondLogin ) {
        // Unlike AddictionManager.requestIndulge, there is no user_anti_type check here.
        if(isSecondLogin && unionUserInfo != null) {
            TreeMap<String, Object> map = new TreeMap<>();
            map.put("access_token", unionUserInfo.getAccess_token());
            map.put("age", userAge);
            map.put("flag", 11);
            NewAccountHttpHelper.getInstance().reportUserAge(map, new UnionCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    // 上报成功后检查防沉迷状态
                    AddictionManager.getInstance().checkIndulge(mContext,unionUserInfo, mUnionSdk);
                }
                // Failures are ignored here; the helper itself reposts the report after each
                // server or network error.
                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }else{
            LogUtil.d("防沉迷：未登录");
        }
    }
}
