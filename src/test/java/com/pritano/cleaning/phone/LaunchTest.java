/*
 * Checks the launch path against the local BackendServer. StartActivity asks for privacy consent;
 * LauncherActivity fetches ad configuration, restores the saved user and starts MainActivity;
 * MainActivity builds its tab pager. AdConfig and BaseAdActivity hold static settings that a
 * launch rewrites, so the instance fields snapshot them, setUp logs out and starts the server, and
 * tearDown stops it and restores every snapshot. Users are stored in the shared-preferences entry
 * the app reads, as Gson JSON with an MD5 password, and read back to see what the launch wrote.
 * The launch finishes asynchronously, so tests poll with waitUntil.
 */
package com.pritano.cleaning.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.pritano.cleaning.phone.activity.LauncherActivity;
import com.pritano.cleaning.phone.activity.MainActivity;
import com.pritano.cleaning.phone.activity.StartActivity;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.fragment.HomeFragment;
import com.pritano.cleaning.phone.fragment.MineFragment;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.user.Md5Util;
import com.pritano.cleaning.phone.user.UserSession;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Request body expected when the configuration is looked up by the app's package name rather
     * than by its app id.
     */
    private static final String PACKAGE_KEY = "key=com.pritano.cleaning.phone";
    /**
     * JUnit builds a fresh instance for each test, so these initialisers capture the static ad
     * settings as they stand before each test, for tearDown to restore.
     */
    private final String[] ids = {AdConfig.getAppId(), AdConfig.getSplashCodeId(), AdConfig.getBannerCodeId(),
            AdConfig.getFullScreenCodeId(), AdConfig.getInterstitialCodeId()};
    private final boolean[] flags = {AdConfig.reviewMode, AdConfig.adsEnabled};
    private final int[] numbers = {AdConfig.frequencyCap, AdConfig.fullScreenFrequency, AdConfig.downloadType,
            AdConfig.frequencyCount, AdConfig.fullScreenCount};
    private final long interval = BaseAdActivity.adIntervalMillis;

    @Before
    public void setUp() throws IOException {
        UserSession.getInstance().logout();
        // Every launch here talks to this server, so it must be up before any activity is built;
        // the retry test stops it to put its own server on the port.
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        UserSession.getInstance().logout();
        AdConfig.setAppId(ids[0]);
        AdConfig.setSplashCodeId(ids[1]);
        AdConfig.setBannerCodeId(ids[2]);
        AdConfig.setFullScreenCodeId(ids[3]);
        AdConfig.setInterstitialCodeId(ids[4]);
        AdConfig.reviewMode = flags[0];
        AdConfig.adsEnabled = flags[1];
        AdConfig.frequencyCap = numbers[0];
        AdConfig.fullScreenFrequency = numbers[1];
        AdConfig.downloadType = numbers[2];
        AdConfig.frequencyCount = numbers[3];
        AdConfig.fullScreenCount = numbers[4];
        BaseAdActivity.adIntervalMillis = interval;
    }

    private static Intent launch() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher's outcome is read only from the intent it later starts.
        return awaitMain();
    }

    private static Intent awaitMain() {
        // A one-slot array, because the lambda cannot assign a local variable; it keeps the intent
        // the poll found so it can be returned after the wait.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted()) != null);
        // Fails the test if the first screen started is anything other than MainActivity.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void saveUser(User user) {
        // commit() writes synchronously, so the user is saved before the launcher is built; mode 0
        // is a private file.
        App.getContext().getSharedPreferences("userShared", 0).edit().putString("user", new Gson().toJson(user)).commit();
    }

    private static User savedUser() {
        // Gson turns the empty default into null, so this returns null when nothing is saved.
        return new Gson().fromJson(App.getContext().getSharedPreferences("userShared", 0).getString("user", ""), User.class);
    }

    private static User user(String name, String password, int vip) {
        User user = new User();
        user.setUsername(name);
        // The password is stored as its MD5 hash, which is also the form BackendServer.addUser
        // receives in the login tests.
        user.setPassword(Md5Util.md5(password));
        user.setIsVip(vip);
        return user;
    }

    @Test
    public void privacyConsentIsAskedUntilAgreedAndRemembered() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(TestSupport.dialogTexts().contains("用户协议和隐私政策"));
        // Refusing must finish the activity without starting any other screen.
        TestSupport.clickInDialog("不同意");
        assertTrue(first.isFinishing());
        assertNull(TestSupport.nextStarted());

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Agreeing finishes StartActivity and hands over to LauncherActivity.
        TestSupport.clickInDialog("同意");
        assertTrue(second.isFinishing());
        assertEquals(LauncherActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Empty dialog text means no dialog was shown: consent given once is remembered across new
        // activity instances.
        assertEquals("", TestSupport.dialogTexts());
        assertTrue(later.isFinishing());
        assertEquals(LauncherActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchAppliesPackageConfigThenSplashThenMainAsksAds() {
        // Stale values are set before the launch; the backend's answer to the package-key lookup
        // must replace each of them.
        AdConfig.setAppId("1");
        AdConfig.setBannerCodeId("old-banner");
        AdConfig.reviewMode = true;
        AdConfig.frequencyCap = 3;
        AdConfig.fullScreenFrequency = 4;
        AdConfig.fullScreenCount = 5;
        BaseAdActivity.adIntervalMillis = 1;

        Intent main = launch();
        assertEquals(Arrays.asList("YOUR_CSJ_APP_ID", "YOUR_SPLASH_CODE_ID", "YOUR_BANNER_CODE_ID", "YOUR_FULL_SCREEN_CODE_ID",
                "YOUR_INTERSTITIAL_CODE_ID"), Arrays.asList(AdConfig.getAppId(), AdConfig.getSplashCodeId(),
                AdConfig.getBannerCodeId(), AdConfig.getFullScreenCodeId(), AdConfig.getInterstitialCodeId()));
        assertFalse(AdConfig.reviewMode);
        // The order is frequencyCap, fullScreenFrequency, downloadType and fullScreenCount; the
        // count is reset to 0 along with the new caps.
        assertEquals(Arrays.asList(8, 8, 1, 0), Arrays.asList(AdConfig.frequencyCap, AdConfig.fullScreenFrequency,
                AdConfig.downloadType, AdConfig.fullScreenCount));
        assertEquals(60_000L, BaseAdActivity.adIntervalMillis);
        assertTrue(TTAdSdk.isInitSuccess());

        // Passing the launcher's own intent opens MainActivity as the launch would; its ad request
        // raises fullScreenCount from 0 to 1.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.idle();
        assertEquals(1, AdConfig.fullScreenCount);
    }

    @Test
    public void appIdKeyAnswerDecidesReviewModeNumbersAndInterval() {
        AdConfig.setSplashCodeId("splash");
        AdConfig.setBannerCodeId("own-banner");
        AdConfig.frequencyCap = 3;
        AdConfig.fullScreenFrequency = 4;
        BaseAdActivity.adIntervalMillis = 1;

        // This key must turn review mode on, keep the caps set above, set downloadType to 2 and
        // the interval to 30 s, and leave the test's own banner id alone.
        AdConfig.setAppId("review-app");
        launch();
        assertTrue(AdConfig.reviewMode);
        assertEquals(Arrays.asList(3, 4, 2), Arrays.asList(AdConfig.frequencyCap, AdConfig.fullScreenFrequency, AdConfig.downloadType));
        assertEquals(30_000L, BaseAdActivity.adIntervalMillis);
        assertEquals("own-banner", AdConfig.getBannerCodeId());

        // Settings carry over from the previous launch. This key must turn review mode off,
        // replace the caps with 5 and 6, set downloadType to 0 and the interval to 120 s.
        AdConfig.setAppId("status-zero-app");
        launch();
        assertFalse(AdConfig.reviewMode);
        assertEquals(Arrays.asList(5, 6, 0), Arrays.asList(AdConfig.frequencyCap, AdConfig.fullScreenFrequency, AdConfig.downloadType));
        assertEquals(120_000L, BaseAdActivity.adIntervalMillis);

        AdConfig.setAppId("closed-app");
        // The interval is reset first, so the check below shows that this key leaves it alone
        // while turning review mode back on.
        BaseAdActivity.adIntervalMillis = 1;
        launch();
        assertTrue(AdConfig.reviewMode);
        assertEquals(1L, BaseAdActivity.adIntervalMillis);
    }

    @Test
    public void configErrorsAreRetriedToThreeRequestsOnTheRightKeyThenMainOpens() throws IOException {
        BackendServer.stop();
        // Synchronised, because the handler runs on the HTTP server's threads while the test
        // thread reads the list.
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendServer.DEFAULT_PORT), 0);
        failing.createContext("/api/queryConfigByKey", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 500 with length -1 sends no body, so every lookup fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            AdConfig.reviewMode = true;
            AdConfig.setAppId("1");
            AdConfig.setSplashCodeId("splash");
            launch();
            // Starting with review mode off shows that a launch whose lookups all fail leaves it
            // switched on.
            AdConfig.reviewMode = false;
            AdConfig.setAppId("app-2");
            AdConfig.setSplashCodeId("");
            launch();
            assertTrue(AdConfig.reviewMode);
            AdConfig.setSplashCodeId("splash");
            launch();
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            failing.stop(0);
        }
        // The list reads as three requests per launch. The first two launches, with app id "1" and
        // then with an empty splash id, use the package key. Only the last one, with both set,
        // uses key=app-2. MainActivity still opened each time, as launch() asserts.
        assertEquals(Arrays.asList(PACKAGE_KEY, PACKAGE_KEY, PACKAGE_KEY, PACKAGE_KEY, PACKAGE_KEY, PACKAGE_KEY,
                "key=app-2", "key=app-2", "key=app-2"), bodies);
    }

    @Test
    public void mainShowsHomeAndMineTabsOverAFixedPager() {
        AdConfig.reviewMode = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUITabSegment tabs = main.findViewById(ViewIds.tabSegment);
        QMUIViewPager pager = main.findViewById(ViewIds.pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertEquals("我的", tabs.getTab(1).getText().toString());
        assertTrue(tabs.getTab(1).getTabIcon() != null);
        // The pager's touch handler returns false for a down event, so swiping between pages is
        // off.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        List<View> tabViews = new ArrayList<>();
        // Tab views are collected depth first, so index 1 is the second tab in layout order.
        collectTabViews(tabs, tabViews);
        View mineTab = tabViews.get(1);
        // A down and an up at the same point, 50 ms apart, are delivered to the tab view as a tap.
        mineTab.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mineTab.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof HomeFragment);
        Fragment mine = adapter.getItem(1);
        assertTrue(mine instanceof MineFragment);
        // While logged out, the Mine page offers login or registration.
        assertTrue(TestSupport.texts(mine.getView()).contains("登录/注册"));
    }

    private static void collectTabViews(View view, List<View> into) {
        // A tab view is collected as a whole; its children are not searched.
        if (view instanceof QMUITabView) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabViews(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void savedVipUserIsReadBackAtLaunchAndTurnsAdsOff() {
        // The user is saved with vip set to 1; the launch must load it into the session and switch
        // ads off.
        saveUser(user("alice", "secret1", 1));
        AdConfig.reviewMode = true;

        launch();
        UserSession session = UserSession.getInstance();
        assertEquals("alice", session.getUser().getUsername());
        assertTrue(session.isVip());
        assertFalse(AdConfig.adsEnabled);
    }

    @Test
    public void savedUserLogsInAgainAtLaunch() {
        // The backend knows the account with its hashed password; the saved copy has no login type
        // yet.
        BackendServer.addUser("alice", Md5Util.md5("secret1"));
        saveUser(user("alice", "secret1", 0));
        AdConfig.reviewMode = true;

        Robolectric.buildActivity(LauncherActivity.class).setup();
        UserSession session = UserSession.getInstance();
        // Waits for the re-login at launch to set login type "1" before expecting MainActivity.
        TestSupport.waitUntil(() -> "1".equals(session.getUser().getLoginType()));
        awaitMain();
        assertEquals("1", savedUser().getLoginType());
        // The rewritten entry must still hold the MD5 hash.
        assertEquals(Md5Util.md5("secret1"), savedUser().getPassword());
    }

    @Test
    public void failedVipActivationIsRetriedAtLaunch() {
        BackendServer.addUser("bob", Md5Util.md5("secret2"));
        // The order is marked paid on the backend, so activating VIP again for it can succeed.
        BackendServer.markPaid("order-7");
        User saved = user("bob", "secret2", 0);
        // The failure flag, together with the VIP type and order number, is what the launcher
        // retries activation with.
        saved.setOpenVipFaild(true);
        saved.setVipType("4");
        saved.setOrderNo("order-7");
        saveUser(saved);
        AdConfig.reviewMode = true;

        Robolectric.buildActivity(LauncherActivity.class).setup();
        UserSession session = UserSession.getInstance();
        TestSupport.waitUntil(session::isVip);
        awaitMain();
        assertEquals(1, savedUser().getIsVip());
        // The VIP type from the failed attempt is kept in the saved user.
        assertEquals("4", savedUser().getVipType());
        assertFalse(AdConfig.adsEnabled);
    }
}
