/*
 * Tracks a user's online seconds against a server-granted play allowance and enforces it.
 * checkIndulge stores the user, SDK and context, restores today's start time and seconds from
 * preferences keyed by user id, then calls requestIndulge, which posts them. The reply sets
 * canPlayTime and user_anti_type and clears the stored seconds. It then picks one of three paths:
 * unlimited (-1), blocked (0), or a heartbeat timer that adds 60 seconds per tick and re-queries
 * once the allowance is used. stop() must be called before a new session so the first positive
 * reply again prompts and starts the heartbeat.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.PreferenceUtil;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Des：防沉迷纯页面逻辑
 */
public class AddictionManager {
    public final static int NORMAL = 0;
    private static AddictionManager sInstance;
    int authType = NORMAL;
    /** 是否正在展示防沉迷对话框 */
    private boolean isPreventing;
    Timer timer = null;
    TimerTask task = null;
    /**
     * Both keys are appended to the union user id, so each user keeps separate counters in
     * preferences.
     */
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
    public boolean isPreventLogin = false;
    /**
     * Only the first positive-allowance reply shows the prompt and starts the heartbeat. Later
     * replies, such as the re-query after a timeout, leave the running timer alone until stop()
     * sets this back to true.
     */
    private boolean isFirstCheck = true;

    /**
     * Reset to 0 by checkIndulge. A server value of 2 makes requestIndulge skip every further
     * request for this session.
     */
    int user_anti_type;
    public String antiMsg;
    public String wallowMsg;


    private AddictionManager() {
    }
    public int getCanPlayTime() {
        return canPlayTime;
    }



    public boolean isPreventing() {
        return isPreventing;
    }

    public void setPreventing(boolean preventing) {
        isPreventing = preventing;
    }

    /**
     * Lazily creates the one instance shared by the activity, HardCoreAddictionManager and the
     * heartbeat task.
     */
    public static AddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (AddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new AddictionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录后检查防沉迷状态
     * @param context
     * @param unionUserInfo
     * @param unionSdk
     */
    public void checkIndulge(Context context,final UnionUserInfo unionUserInfo,final IUnionSdk unionSdk) {
        this.unionUserInfo = unionUserInfo;
        this.mUnionSdk = unionSdk;
        isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        user_anti_type = 0;
        // mContext must be set before initOnline_Start_Time, which reads and writes preferences
        // through it.
        mContext = context;
        initOnline_Start_Time();
        requestIndulge(isSecondLoginSuccess);
    }

    /**
     * 防沉迷接口 累计时长和请求防沉迷状态
     */
    public  void requestIndulge(boolean isSecondLogin) {
        // Requests only when logged in, a user is known and the user is not type 2; otherwise it
        // just logs.
        if(isSecondLogin && user_anti_type != 2 && unionUserInfo != null) {
            TreeMap<String, Object> map = new TreeMap<>();
            // The server receives the day's start time and the seconds counted since the last
            // successful reply.
            map.put("start_time", startTime);
            map.put("access_token", unionUserInfo.getAccess_token());
            map.put("online_time", onlineTime);
            map.put("flag", 11);
            NewAccountHttpHelper.getInstance().checkIndulge(map, new UnionCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    isPreventLogin = false;
                    // Relies on NewAccountHttpHelper.checkIndulge passing the reply's content
                    // JSONObject.
                    JSONObject contentJson = (JSONObject) obj;
                    // optInt gives 0 for a missing key, which lands in the blocking case 0 below.
                    canPlayTime = contentJson.optInt("online_time");
                    user_anti_type = contentJson.optInt("user_anti_type");
                    unionUserInfo.setUnion_realname_type(user_anti_type);
                    antiMsg = contentJson.optString("anti_notify");
                    wallowMsg = contentJson.optString("wallow_notify");
                    // Cleared after every successful reply, so the heartbeat comparison and the
                    // next report count only seconds since this reply.
                    onlineTime = 0;
                    PreferenceUtil.putInt(mContext,unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME,onlineTime);
                    LogUtil.d("防沉迷 canPlayTime = " + canPlayTime + "user_anti_type = " + user_anti_type);
                    switch (canPlayTime) {
                        case -1:
                            // -1不限制时长
                            isPreventing = false;
                            isPreventLogin = false;
                            stopHeartTimer();
                            break;
                        case 0:
                            // 0可玩时长为0
                            prevent(true);
                            break;
                        default:
                            // 大于0可玩时长 开启心跳防沉迷
                            if(isFirstCheck) {
                                if (user_anti_type == 0) {
                                    showPreventPage();
                                }
                                // Stopping first keeps a second timer from running beside an old
                                // one.
                                stopHeartTimer();
                                startHeartTimer();
                                isFirstCheck = false;
                            }
                            break;
                    }
                }
                // Server errors are dropped here; network and parse errors never arrive because
                // the helper retries them itself.
                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }else{
            LogUtil.d("防沉迷：未登录");
        }
    }




    /**
     * 防沉迷 在线累计时长 心跳
     */
    private void startHeartTimer() {
        //心跳timer
        timer = new Timer();
        // Runs on the Timer's background thread, not the caller's thread.
        task = new TimerTask() {
            @Override
            public void run() {
                if (isSameDay(startTime)) {
                    onlineTime = onlineTime + timePeriod;
                    LogUtil.d("防沉迷：当前在线时长：" + onlineTime + " 可玩时长：" + canPlayTime);
                    PreferenceUtil.putInt(mContext,unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME,onlineTime);
                    // The re-query is asynchronous, so ticks keep adding time until a reply resets
                    // onlineTime.
                    if (onlineTime >= canPlayTime) {
                        LogUtil.d("防沉迷：超时");
                        requestIndulge(isSecondLoginSuccess);
                    }
                } else {
                    //隔日了
                    onlineTime = 0;
                    resetStartTime();
                    PreferenceUtil.putInt(mContext,unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME,0);
                }
            }
        };
        // First tick after 3 seconds, then every timePeriod * 1000 = 60000 ms.
        timer.schedule(task, 3000, timePeriod * 1000);
    }

    private void resetStartTime() {
        startTime = (int) (System.currentTimeMillis() / 1000);
        PreferenceUtil.putInt(mContext,unionUserInfo.getUnion_user_id() + USER_START_TIME,startTime);
    }

    public void stop() {
        isFirstCheck = true;
        stopHeartTimer();
    }
    private void stopHeartTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * 展示防沉迷页
     */
    private void showPreventPage() {
        String msg;
        // Type 0 shows antiMsg; every other type shows wallowMsg.
        if(user_anti_type == 0){
            msg = antiMsg;
        }else{
            msg = wallowMsg;
        }
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
        // A zero allowance marks login as blocked and logs out. A positive allowance for type 0
        // opens the channel's real-name page instead.
        if (canPlayTime == 0 ) {
            //时长为0直接退出登录
            isPreventLogin = true;
            LogUtil.d("防沉迷退出登录add");
            AddictionManager.getInstance().logout();
        } else if(user_anti_type == 0){
            // 大于0并且是未实名弹出实名页面
            mUnionSdk.showChannelRealNameUI();
        }
    }

    /**
     * 展示防沉迷界面
     */
    public void prevent(boolean logout) {
        // Sets the blocked flag, shows the toast and the logout or real-name step, then stops the
        // heartbeat so no later tick re-queries.
        isPreventLogin = true;
        showPreventPage();
        stopHeartTimer();
    }
    /**
     * 初始化上次心跳的游戏开始时间
     */
    private void initOnline_Start_Time() {
        startTime =  PreferenceUtil.getInt(mContext,unionUserInfo.getUnion_user_id() + USER_START_TIME);
        // A stored 0 means no start time yet, so counting starts fresh from now.
        if(startTime == 0){
            onlineTime = 0;
            resetStartTime();
        }else{
            // The split date is used only in the log line below.
            String[] dateTimes = TimeUtil.dateChange(startTime).split(" ");
            // On the same day the saved seconds carry over; otherwise a new day starts at 0.
            if(isSameDay(startTime)){
                onlineTime = PreferenceUtil.getInt(mContext,unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME);
                LogUtil.d("在线时长：" + onlineTime + "开始时间：" + dateTimes[0]);
            }else{
                onlineTime = 0;
                resetStartTime();
            }
        }
    }
    private boolean isSameDay(int startTime) {
        boolean isSame = false;
        // A zero start time always counts as a different day.
        if(startTime != 0) {
            String date = TimeUtil.dateChange(startTime);
            String[] dateTimes = date.split(" ");
            // The part of the formatted time before the first space must equal TimeUtil.nowDay()
            // exactly, so both must use the same date format.
            if (!TextUtils.isEmpty(date) && TimeUtil.nowDay().equals(dateTimes[0])) {
                isSame = true;
            }
        }
        return isSame;
    }

    public UnionUserInfo getUnionUserInfo() {
        return unionUserInfo;
    }

    public void logout(){
        // Both logout callbacks are empty, so neither success nor failure changes this manager's
        // state.
        mUnionSdk.logout(mContext, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

}
