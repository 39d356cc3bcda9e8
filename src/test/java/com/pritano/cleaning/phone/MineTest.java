/*
 * Exercises the Mine tab and the screens it opens, with the local BackendServer answering
 * feedback. Review mode and the user session are global, so setUp forces review mode on and logs
 * out, and tearDown restores both. The policy-page test swaps in a WebView shadow that records
 * each script given to evaluateJavascript before passing it on. The test can then compare what a
 * page ran with the functions its bundled HTML defines. Started screens are read one at a time
 * with nextStarted, so leftover intents are drained before the first click is checked.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.pritano.cleaning.phone.activity.*;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.loginAndVip.ui.*;
import com.pritano.cleaning.phone.user.AppInfo;
import com.pritano.cleaning.phone.user.UserSession;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private boolean reviewMode;

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the test can read what the shadow saw; it is cleared before each page.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        reviewMode = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
        UserSession.getInstance().logout();
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        UserSession.getInstance().logout();
        AdConfig.reviewMode = reviewMode;
    }

    @Test
    public void mineTabShowsUserAndOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView label = main.findViewById(R.id.tv_personal);
        assertEquals("登录/注册", label.getText().toString());
        // Empties the started-intent queue left by launching MainActivity, so each later
        // nextStarted belongs to a click.
        while (nextStarted() != null) {
        }

        main.findViewById(R.id.iv_vip).performClick();
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // While logged out, the VIP icon opens registration flagged as a purchase; the name label
        // opens it with the flag off.
        assertTrue(register.getBooleanExtra("isBuy", false));
        label.performClick();
        assertFalse(nextStarted().getBooleanExtra("isBuy", true));

        User user = new User();
        user.setLoginType("1");
        user.setUsername("account1");
        user.setNickName("nick1");
        UserSession.getInstance().saveUser(user);
        // Saving does not refresh the label; posting UserEvent does, and idle() lets the
        // subscriber run.
        EventBus.getDefault().post(new UserEvent());
        idle();
        assertEquals("account1", label.getText().toString());
        // The saved object is changed in place; with login type "2" the label must show the
        // nickname instead of the username.
        user.setLoginType("2");
        EventBus.getDefault().post(new UserEvent());
        idle();
        assertEquals("nick1", label.getText().toString());

        // Once logged in, the VIP icon opens VipActivity instead of registration.
        main.findViewById(R.id.iv_vip).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        // Measuring and laying out make the recycler create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 2000);
        String[] screens = {UserActivity.class.getName(), FeedbackActivity.class.getName(),
                AboutUsActivity.class.getName(), PrivacyActivity.class.getName(), PrivacyActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = nextStarted();
            assertEquals(screens[i], started.getComponent().getClassName());
            // The last two entries both open PrivacyActivity and differ only by type: position 3
            // gives 0 and position 4 gives 1.
            if (i >= 3) {
                assertEquals(i - 3, started.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void aboutShowsVersionServiceQqAndHours() {
        String shown = texts(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
        assertTrue(shown, shown.contains("V1.2"));
        assertTrue(shown, shown.contains("客服QQ: " + AppInfo.CUSTOMER_SERVICE_QQ));
        assertTrue(shown, shown.contains("客服工作时间：工作日9:00-12:00,14:00-18:00"));
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void policyPagesLoadBundledHtmlAndFillItIn() throws Exception {
        String[] pages = {"privacy_policy.html", "user_agreement.html", "vip.html"};
        String[] titles = {"隐私政策", "用户协议", "购买须知"};
        for (int type = 0; type < 3; type++) {
            RecordingWebView.scripts.clear();
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            WebView web = page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[type], shadowOf(web).getLastLoadedUrl());
            assertEquals(titles[type], ((QMUITopBarLayout) page.findViewById(R.id.topbar)).getTitleView().getText().toString());
            // No script may run before the page reports that it has finished loading.
            assertTrue(RecordingWebView.scripts.isEmpty());
            // Fires the finished callback by hand; the recorded scripts must follow from it.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

            List<String> expected = new ArrayList<>(List.of("setCompany('普利塔诺科技')", "textModify('手机清理')",
                    "setQQ('" + AppInfo.qqNumber + "')"));
            // The purchase-notes page, type 2, gets two more calls, one of them to the lower-case
            // setqq.
            if (type == 2) {
                expected.add("setVipContent('媒体文件压缩，大文件清理，快速卸载应用，无广告打扰')");
                expected.add("setqq('" + AppInfo.qqNumber + "')");
            }
            assertEquals(expected, RecordingWebView.scripts);
            String html = new String(page.getAssets().open(pages[type]).readAllBytes(), StandardCharsets.UTF_8);
            for (String script : expected) {
                // The function name is the script up to its first parenthesis, e.g. "setQQ('…')"
                // gives "setQQ", so the HTML must contain "function setQQ".
                assertTrue(pages[type] + " lacks " + script, html.contains("function " + script.substring(0, script.indexOf('('))));
            }
        }
    }

    @Test
    public void feedbackNeedsTextAndIsConfirmedByTheBackend() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with no text must show a prompt dialog.
        feedback.findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(dialogTexts().contains("请输入反馈内容"));

        ((EditText) feedback.findViewById(R.id.et_content)).setText("清理后还有残留");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The backend's reply arrives asynchronously, so the test polls for the success dialog and
        // then for the activity to finish.
        waitUntil(() -> dialogTexts().contains("提交成功，感谢您的反馈"));
        assertTrue(dialogTexts().contains("提交成功，感谢您的反馈"));
        waitUntil(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
    }
}
