/*
 * Shows an anti-addiction web page with a close button, and its behaviour depends on the authType
 * extra in the launching intent. With the weak type (1) the user can leave by the close button or
 * the back key. With the strong type (2) the close button is hidden and back is swallowed.
 * Whenever AddictionManager reports zero remaining play time, closing or pressing back first logs
 * the user out through that manager.
 */
package com.evdelix.channel_base.addiction.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.addiction.view.BaseWebView;

public class AddicationActivity extends Activity {
    private BaseWebView webView;
    private ImageView imgClose;
    private static final int WEAK_AUTH = 1;
    private static final int STRONG_AUTH = 2;
    private int authType = WEAK_AUTH;
    private String REAL_NAME_ACTION = "com_rn_real_name_action";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name in the host package at runtime, so these
        // resource names must exist there; getIdentifier returns 0 for a missing name.
        setContentView(getResources().getIdentifier("darkhorse_activity_addication", "layout", getPackageName()));
        webView = findViewById(getResources().getIdentifier("darkhorse_web_addication", "id", getPackageName()));
        if(getIntent() != null){
            // A missing extra falls back to WEAK_AUTH (1), so the close button stays usable. Any
            // value other than 1 or 2 leaves the button with its layout visibility.
            authType = getIntent().getIntExtra("authType",WEAK_AUTH);
        }
        webView.loadUrl("https://auth.provider.example/v1/userCenter/addictionUI?from=android");
        imgClose = findViewById(getResources().getIdentifier("darkhorse_img_close", "id", getPackageName()));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 可玩时长为0时退出登录
                if(AddictionManager.getInstance().getCanPlayTime() == 0) {
                    LogUtil.d("防沉迷退出登录 1");
                    AddictionManager.getInstance().logout();
                }
                finish();
            }
        });
        /** 1 防沉迷 可关闭  2 强实名 不可关闭 */
        if(authType == WEAK_AUTH){
            imgClose.setVisibility(View.VISIBLE);
        }else if(authType == STRONG_AUTH){
            imgClose.setVisibility(View.GONE);
        }
    }



    /**
     * The logout runs even for strong auth, but there the back key never closes the page.
     */
    @Override
    public void onBackPressed() {
        // 0可玩时长为0时
        if(AddictionManager.getInstance().getCanPlayTime() == 0) {
            LogUtil.d("防沉迷退出登录2");
            AddictionManager.getInstance().logout();
        }
        if(authType != STRONG_AUTH)
            super.onBackPressed();
    }


}
