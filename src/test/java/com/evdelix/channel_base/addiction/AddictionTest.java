/*
 * Robolectric tests that drive the anti-addiction library as a channel SDK would. Each one reports
 * an age or starts the play-time check for a user, then lets real network threads and the main
 * looper run. It then asserts on the allowance left, the toasts, the pages opened and the logouts
 * the fake channel records. Saved play time lives in preferences under keys built from the user
 * id.
 */
package com.evdelix.channel_base.addiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.addiction.http.NewAccountHttpHelper;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs against stubs/AuthServer.java (guest allowance 3600 s), started by the build. */
@RunWith(RobolectricTestRunner.class)
public class AddictionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fresh per test, since JUnit 4 makes a new instance for each test method, so the counters
     * start at zero.
     */
    private final Channel channel = new Channel();
    private final UnionUserInfo user = new UnionUserInfo();

    /** The channel SDK's part: records what the library asks of it. */
    static class Channel implements IUnionSdk {
        /**
         * Set to false to make isSecondLoginSuccess report the channel as not logged in.
         */
        boolean loggedIn = true;
        int logouts;
        int realNameUIs;

        @Override
        public boolean isSecondLoginSuccess() {
            return loggedIn;
        }

        @Override
        public void showChannelRealNameUI() {
            realNameUIs++;
        }

        @Override
        public void logout(Context context, UnionCallBack callBack) {
            logouts++;
            // Reports success at once, on the caller's thread.
            callBack.onSuccess(null);
        }
    }

    /**
     * Random ids give each test its own preference keys and its own token, so play time saved by
     * one test isn't read by another.
     */
    public AddictionTest() {
        user.setAccess_token(UUID.randomUUID().toString());
        user.setUnion_user_id(UUID.randomUUID().toString());
    }

    @After
    public void stop() {
        // AddictionManager is one instance shared by all tests, so it is stopped after each.
        AddictionManager.getInstance().stop();
    }

    /** Keeps the main looper moving with real time until done, 15 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets BHttpUtil's worker thread make progress in real time; idleFor then
            // runs the callbacks it posted, which Robolectric's main looper does not run until
            // told to.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A returning player who has played these seconds today. */
    private void playedToday(int seconds) {
        // The start time is now in epoch seconds, so it counts as today; online time is the
        // seconds already played.
        PreferenceUtil.putInt(context, user.getUnion_user_id() + "user_start_time", (int) (System.currentTimeMillis() / 1000));
        PreferenceUtil.putInt(context, user.getUnion_user_id() + "user_online_time", seconds);
    }

    @Test
    public void adultAgeReportEndsInUnlimitedPlay() throws Exception {
        // Age 30 is adult: the test expects real-name type 2, -1 meaning unlimited play, and no
        // real-name page.
        HardCoreAddictionManager.getInstance().reportUserAge(context, user, 30, channel);
        waitFor(() -> user.getUnion_realname_type() == 2);
        assertEquals(-1, AddictionManager.getInstance().getCanPlayTime());
        assertEquals(0, channel.realNameUIs);
    }

    @Test
    public void ageReportSendsNothingWhenNotLoggedIn() throws Exception {
        channel.loggedIn = false;
        HardCoreAddictionManager.getInstance().reportUserAge(context, user, 30, channel);
        // Nothing is expected to happen, so there is no event to wait on; two seconds of real time
        // and of looper time are let pass instead.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, user.getUnion_realname_type());
        assertEquals(0, channel.realNameUIs + channel.logouts);
    }

    @Test
    public void checkWithNoTimeLeftWarnsAndLogsOut() throws Exception {
        // 3600 s played against the 3600 s guest allowance leaves 0.
        playedToday(3600);
        AddictionManager.getInstance().checkIndulge(context, user, channel);
        waitFor(() -> channel.logouts == 1);
        assertEquals(0, AddictionManager.getInstance().getCanPlayTime());
        assertEquals(AddictionManager.getInstance().antiMsg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerLastSeenYesterdayGetsTheWholeAllowanceAfterAnotherPlayedAMinute() throws Exception {
        AddictionManager.getInstance().checkIndulge(context, user, channel);
        // The first user starts with nothing saved; the check is expected to store 60 once a
        // minute of play is counted.
        waitFor(() -> PreferenceUtil.getInt(context, user.getUnion_user_id() + "user_online_time") == 60);
        AddictionManager.getInstance().stop();

        UnionUserInfo back = new UnionUserInfo();
        back.setAccess_token(UUID.randomUUID().toString());
        back.setUnion_user_id(UUID.randomUUID().toString());
        // 86400 s before now puts the second user's start on an earlier day; the test expects the
        // full 3600 s, untouched by the first user's minute, and a real-name page per user, two in
        // all.
        PreferenceUtil.putInt(context, back.getUnion_user_id() + "user_start_time", (int) (System.currentTimeMillis() / 1000) - 86400);
        AddictionManager.getInstance().checkIndulge(context, back, channel);
        waitFor(() -> channel.realNameUIs == 2);
        assertEquals(3600, AddictionManager.getInstance().getCanPlayTime());
    }

    @Test
    public void heartbeatCountsAMinuteAndLogsOutWhenTimeIsUp() throws Exception {
        // 3600 - 3540 leaves 60 s: the check is expected to show the real-name page and warn, but
        // not log out until that minute is used up.
        playedToday(3540);
        AddictionManager.getInstance().checkIndulge(context, user, channel);
        waitFor(() -> channel.realNameUIs == 1);
        assertEquals(60, AddictionManager.getInstance().getCanPlayTime());
        assertEquals(AddictionManager.getInstance().antiMsg, ShadowToast.getTextOfLatestToast());
        assertEquals(0, channel.logouts);
        waitFor(() -> channel.logouts == 1);
        assertEquals(0, AddictionManager.getInstance().getCanPlayTime());
    }

    @Test
    public void ageReportFailureIsResentAfterASecond() throws Exception {
        final List<Integer> failures = new ArrayList<>();
        // The map holds age 15 but no access_token, which the server answers with ret 0; the test
        // expects code 0 on the first failure and a second failure from the resend.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("age", 15);
        NewAccountHttpHelper.getInstance().reportUserAge(map, new UnionCallBack() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failures.add(code);
            }
        });
        waitFor(() -> failures.size() == 2);
        assertEquals(0, (int) failures.get(0));
    }

    @Test
    public void addictionPageWithNoTimeLeft() throws Exception {
        // The check with no time left already logs out once, so the page checks below count from
        // 1.
        playedToday(3600);
        AddictionManager.getInstance().checkIndulge(context, user, channel);
        waitFor(() -> channel.logouts == 1);

        AddicationActivity page = Robolectric.buildActivity(AddicationActivity.class,
                new Intent().putExtra("authType", 1)).setup().get();
        View close = page.findViewById(page.getResources().getIdentifier("darkhorse_img_close", "id", page.getPackageName()));
        WebView web = page.findViewById(page.getResources().getIdentifier("darkhorse_web_addication", "id", page.getPackageName()));
        // authType 1 loads the rules page and shows the close button.
        assertEquals("https://auth.provider.example/v1/userCenter/addictionUI?from=android", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, close.getVisibility());

        AddicationActivity strong = Robolectric.buildActivity(AddicationActivity.class,
                new Intent().putExtra("authType", 2)).setup().get();
        // authType 2 hides the close button; back is expected to ask for logout without finishing
        // the page.
        assertEquals(View.GONE, strong.findViewById(close.getId()).getVisibility());
        strong.onBackPressed();
        assertEquals(2, channel.logouts);
        assertFalse(strong.isFinishing());

        // Closing the authType 1 page asks for logout again and finishes it.
        close.performClick();
        assertEquals(3, channel.logouts);
        assertTrue(page.isFinishing());
    }
}
