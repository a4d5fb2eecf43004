/*
 * Runs the library once from the command line as a channel SDK would after its second login. It
 * reports an age taken from system properties, then for a set number of seconds advances the main
 * looper. Along the way it prints each new toast and each real-name page the library asks the
 * channel to open, and at the end the allowance left and the real-name type.
 */
package com.evdelix.channel_base.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Example: plays the channel SDK, the library's caller, after its second login. Run as
 * mvn -B test -Dtest=AddictionExample -Dage=15 -Dtoken=demo1 -Duser=42
 * (optionally -DloggedIn=false, -DauthType=2, -Dseconds=N).
 */
@RunWith(RobolectricTestRunner.class)
public class AddictionExample {

    @Test
    public void run() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        // Logged in unless the property is exactly false.
        final boolean loggedIn = !"false".equals(System.getProperty("loggedIn"));
        final int authType = Integer.getInteger("authType", 1);
        UnionUserInfo user = new UnionUserInfo();
        user.setAccess_token(System.getProperty("token", "demo"));
        user.setUnion_user_id(System.getProperty("user", "1"));
        IUnionSdk channel = new IUnionSdk() {
            @Override
            public boolean isSecondLoginSuccess() {
                return loggedIn;
            }

            @Override
            public void showChannelRealNameUI() {
                // The context is the Application, not an Activity, so the new-task flag is needed
                // to start an activity from it.
                context.startActivity(new Intent(context, AddicationActivity.class)
                        .putExtra("authType", authType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void logout(Context context, UnionCallBack callBack) {
                System.out.println("channel: logout asked");
                // Accepts logout at once, on the caller's thread.
                callBack.onSuccess(null);
            }
        };
        // Age defaults to 0 when no property is given.
        HardCoreAddictionManager.getInstance().reportUserAge(context, user, Integer.getInteger("age", 0), channel);

        // Defaults to 8 s; the long multiply keeps large values from overflowing int.
        long end = System.currentTimeMillis() + Integer.getInteger("seconds", 8) * 1000L;
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            // The real sleep lets request threads finish; idleFor runs what they posted to the
            // main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Comparing with the last count prints each toast once.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Robolectric records started activities without creating them, so the loop takes each
            // intent and builds the page itself to report its URL and close button.
            Intent started = shadowOf(context).getNextStartedActivity();
            if (started != null) {
                AddicationActivity page = Robolectric.buildActivity(AddicationActivity.class, started).setup().get();
                View close = page.findViewById(page.getResources().getIdentifier("darkhorse_img_close", "id", page.getPackageName()));
                WebView web = page.findViewById(page.getResources().getIdentifier("darkhorse_web_addication", "id", page.getPackageName()));
                System.out.println("page: " + shadowOf(web).getLastLoadedUrl()
                        + ", close button " + (close.getVisibility() == View.VISIBLE ? "shows" : "hidden"));
            }
        }
        System.out.println("canPlayTime: " + AddictionManager.getInstance().getCanPlayTime()
                + ", union_realname_type: " + user.getUnion_realname_type());
        AddictionManager.getInstance().stop();
    }
}
