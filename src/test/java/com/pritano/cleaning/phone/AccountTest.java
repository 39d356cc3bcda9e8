/*
 * Drives the account screens end to end under Robolectric against a local BackendServer:
 * registration, WeChat login, password login, the user centre, password change and buying VIP.
 * Each test starts from a logged-out UserSession and a freshly started server. To check what was
 * stored, it reads the saved user straight from the userShared preferences. The test object
 * subscribes to EventBus and counts UserEvent posts, so a test can assert that a login or
 * registration posted exactly one. Where payment timing matters, RxJava's io scheduler is swapped
 * for a TestScheduler so the network step runs only when the test says so.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.BackendServer;

import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.loginAndVip.ui.*;
import com.pritano.cleaning.phone.user.*;
import com.pritano.cleaning.phone.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.google.gson.Gson;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pay.PayService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance for each test, so this count starts at 0 every time.
     */
    private int userEvents;

    @Subscribe
    public void onUserEvent(UserEvent event) {
        userEvents++;
    }

    @Before
    public void setUp() throws Exception {
        // Logging out first keeps a user saved by an earlier test from leaking in. The server
        // starts before any screen can call it, and registering last means only events from the
        // test body are counted.
        UserSession.getInstance().logout();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering here stops the object from being counted by later tests. Resetting
        // RxJavaPlugins puts back the default io scheduler, so a TestScheduler installed in one
        // test never reaches the next.
        EventBus.getDefault().unregister(this);
        BackendServer.stop();
        UserSession.getInstance().logout();
        PayService.setPaidForTest(false);
        RxJavaPlugins.reset();
    }

    /**
     * Writes texts[i] into ids[i]. texts may be longer than ids, and assertTips relies on that to
     * carry the expected tip as the last element.
     */
    private static void fill(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /**
     * Idling after the click runs the work the click posted to the main looper before the next
     * assertion looks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A field counts as hidden while its transformation is the password one; the toggle buttons
     * switch this per field.
     */
    private static boolean hidden(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private static User savedUser() {
        // Gson turns the empty default into null, so this returns null after logout removes the
        // key.
        return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("userShared", 0).getString("user", ""), User.class);
    }

    /**
     * The password is stored already MD5-hashed, the same form the app saves, so it compares
     * directly with savedUser().
     */
    private static User user(String name, String loginType, String password) {
        User user = new User();
        user.setUsername(name);
        user.setNickName("昵称" + name);
        user.setLoginType(loginType);
        user.setPassword(Md5Util.md5(password));
        return user;
    }

    /**
     * Field ids in the order that fill writes them and that each assertTips case lists its texts.
     */
    private static final int[] REGISTER = {R.id.et_account, R.id.et_password, R.id.et_password1};
    private static final int[] LOGIN = {R.id.etAccount, R.id.etPassword};
    private static final int[] CHANGE = {R.id.etPassword, R.id.etNewPassword, R.id.etConfirmPassword};

    @Test
    public void registerSavesTheUserAndOpensVipWhenBuying() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("isBuy", true)).setup().get();
        fill(register, REGISTER, "newuser1", "secret12", "secret12");
        // passwordOp reveals only the first password field. Clicking password1Op twice returns the
        // second field to hidden, which shows each toggle flips only its own field.
        click(register, R.id.passwordOp);
        assertFalse(hidden(register, R.id.et_password));
        click(register, R.id.password1Op);
        click(register, R.id.password1Op);
        assertTrue(hidden(register, R.id.et_password1));
        // tipLayout ticks the agreement; without it the register button stops at the agreement
        // tip, as the validation test shows.
        click(register, R.id.tipLayout);
        click(register, R.id.registerBtn);
        waitUntil(register::isFinishing);
        assertEquals("newuser1", UserSession.getInstance().getUser().getUsername());
        // What is saved is the MD5 of the typed password, never the plain text.
        assertEquals(Md5Util.md5("secret12"), savedUser().getPassword());
        assertEquals(1, userEvents);
        // Because the screen was opened with isBuy=true, a new account goes straight on to
        // VipActivity.
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The same name registered again must be refused by the server and shown as a dialog.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, REGISTER, "newuser1", "other123", "other123");
        click(register, R.id.tipLayout);
        click(register, R.id.registerBtn);
        waitUntil(() -> dialogTexts().contains("账号已存在"));
        assertTrue(dialogTexts().contains("账号已存在"));

        // The dialog's 密码登录 button opens LoginActivity for a result, and a RESULT_OK answer makes
        // the register screen finish as well.
        findText(register.getWindow().getDecorView(), "密码登录").performClick();
        Intent login = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(register).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void wechatAnswerRegistersThenLogsInTheWechatUser() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The first tap is refused because the agreement is unticked. The second tap, after
        // ticking, creates the WechatLogin instance that WXEntryActivity forwards answers to.
        click(register, R.id.wechatLogin);
        assertTrue(dialogTexts().contains("请阅读并勾选用户协议"));
        click(register, R.id.tipLayout);
        click(register, R.id.wechatLogin);
        assertNotNull(WechatLogin.getInstance());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancel = new SendAuth.Resp();
        // The test expects an answer with errCode -2 to show 用户取消 and to log nobody in.
        cancel.errCode = -2;
        entry.onResp(cancel);
        idle();
        assertTrue(dialogTexts().contains("用户取消"));
        SendAuth.Resp answer = new SendAuth.Resp();
        // Per the assertions below, the local backend turns the code wxcode into username
        // openid_wxcode. The stored user gets loginType "2" and the nickname 微信用户.
        answer.code = "wxcode";
        entry.onResp(answer);
        waitUntil(register::isFinishing);
        User saved = UserSession.getInstance().getUser();
        assertEquals("openid_wxcode", saved.getUsername());
        assertEquals("2", saved.getLoginType());
        assertEquals("微信用户", saved.getNickName());

        // Second pass: that openid now exists, so the same answer logs in instead of registering.
        // This time it is sent to WechatLogin directly rather than through WXEntryActivity.
        UserSession.getInstance().logout();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tipLayout);
        click(register, R.id.wechatLogin);
        WechatLogin.getInstance().onResp(answer);
        waitUntil(register::isFinishing);
        assertEquals("openid_wxcode", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void loginChecksThePasswordWithTheBackend() {
        BackendServer.addUser("member01", Md5Util.md5("pass1234"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // privacyText opens page type 0 and privacyPolicyText opens type 1. nextStarted returns
        // the intent each click started.
        click(login, R.id.privacyText);
        assertEquals(0, nextStarted().getIntExtra("type", -1));
        click(login, R.id.privacyPolicyText);
        assertEquals(1, nextStarted().getIntExtra("type", -1));
        click(login, R.id.passwordToggle);
        assertFalse(hidden(login, R.id.etPassword));

        // Wrong password: the server refuses it, the tip appears and the session stays logged out.
        fill(login, LOGIN, "member01", "wrong999");
        click(login, R.id.agreeLayout);
        click(login, R.id.loginButton);
        waitUntil(() -> dialogTexts().contains("密码错误"));
        assertTrue(dialogTexts().contains("密码错误"));
        assertFalse(UserSession.getInstance().isLoggedIn());

        // Same screen with the right password. The agreement is still ticked from before, so one
        // click is enough. The failed attempt posted no UserEvent, so the count is 1 after this
        // success.
        fill(login, LOGIN, "member01", "pass1234");
        click(login, R.id.loginButton);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Md5Util.md5("pass1234"), savedUser().getPassword());
        assertEquals(1, userEvents);
    }

    @Test
    public void userCentreShowsStateLogsOutAndDeletesTheAccount() {
        // vipType "4" must be shown as 年度会员, the mapping that the last test pins.
        User vip = user("member02", "1", "pass1234");
        vip.setIsVip(1);
        vip.setVipType("4");
        vip.setVipDay("200");
        UserSession.getInstance().saveUser(vip);
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        String shown = texts(centre);
        // texts joins visible texts with newlines in view order. 修改密码 appears for this loginType
        // "1" user.
        assertTrue(shown, shown.contains("已开通会员\n会员类型\n年度会员\n") && shown.contains("200") && shown.contains("修改密码"));
        click(centre, R.id.changePassword);
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout clears the session and removes the stored user, so savedUser returns null, and
        // the screen closes.
        click(centre, R.id.logout);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(savedUser());
        assertTrue(centre.isFinishing());

        // A loginType "2" user shows the nickname and 普通用户, and no 修改密码 entry.
        UserSession.getInstance().saveUser(user("member03", "2", "pass1234"));
        centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        shown = texts(centre);
        assertTrue(shown, shown.contains("昵称member03") && shown.contains("普通用户") && !shown.contains("修改密码"));
        // The server has no member03 yet, so deletion fails and the session is kept.
        click(centre, R.id.deleteAccount);
        clickInDialog("注销");
        waitUntil(() -> dialogTexts().contains("注销失败"));
        assertTrue(UserSession.getInstance().isLoggedIn());

        // Once the server knows the account, the same steps succeed: logout, finish and a toast.
        BackendServer.addUser("member03", Md5Util.md5("pass1234"));
        click(centre, R.id.deleteAccount);
        clickInDialog("注销");
        waitUntil(centre::isFinishing);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordUpdatesBackendAndSavedUser() {
        // The server and the local copy start from the same old hash; success replaces the stored
        // hash with the new one.
        BackendServer.addUser("member04", Md5Util.md5("oldpass1"));
        UserSession.getInstance().saveUser(user("member04", "1", "oldpass1"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(change, CHANGE, "oldpass1", "newpass1", "newpass1");
        click(change, R.id.submitButton);
        waitUntil(change::isFinishing);
        assertEquals(Md5Util.md5("newpass1"), savedUser().getPassword());
    }

    @Test
    public void paidOrderActivatesVip() {
        BackendServer.addUser("buyer001", Md5Util.md5("pass1234"));
        UserSession.getInstance().saveUser(user("buyer001", "1", "pass1234"));
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        String shown = texts(vip);
        // The plans are listed in this order. Picking 年度会员 makes the order carry code "4".
        assertTrue(shown, shown.contains("月度会员\n年度会员\n永久会员"));
        ((RadioButton) findText(vip.getWindow().getDecorView(), "年度会员")).setChecked(true);

        TestScheduler network = new TestScheduler();
        // Network work now waits on this scheduler, so nothing reaches the server until
        // triggerActions. That leaves a window in which the order exists but is not yet paid.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        // The payment step reports success without a real payment.
        PayService.setPaidForTest(true);
        click(vip, R.id.btn_buy);
        // Before the server check runs, the saved user is already flagged isOpenVipFaild and holds
        // the order number.
        assertTrue(savedUser().isOpenVipFaild());
        // The order is marked paid on the server, and then the queued check is let run.
        BackendServer.markPaid(savedUser().getOrderNo());
        network.triggerActions();
        waitUntil(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertTrue(UserSession.getInstance().isVip());
        assertEquals(1, savedUser().getIsVip());
        assertEquals("4", savedUser().getVipType());
        // Turning on VIP must not overwrite the stored password hash.
        assertEquals(Md5Util.md5("pass1234"), savedUser().getPassword());
    }

    @Test
    public void buyingVipNeedsLoginAndAPaymentTheServerAccepts() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Logged out: buying sends the user to RegisterActivity with isBuy, so registration can
        // lead back to VIP.
        click(vip, R.id.btn_buy);
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));

        BackendServer.addUser("buyer002", Md5Util.md5("pass1234"));
        UserSession.getInstance().saveUser(user("buyer002", "1", "pass1234"));
        // Payment not forced: the payment step fails, a 支付未完成 tip shows, and no order number is
        // stored.
        click(vip, R.id.btn_buy);
        assertTrue(dialogTexts().contains("支付未完成"));
        assertFalse(UserSession.getInstance().isVip());
        assertNull(savedUser().getOrderNo());

        // Payment reported but the server never marked the order paid. The screen stays open, no
        // VIP is granted, and the order remains flagged with a TEST-prefixed number.
        PayService.setPaidForTest(true);
        click(vip, R.id.btn_buy);
        waitUntil(() -> dialogTexts().contains("订单未支付"));
        assertTrue(dialogTexts().contains("订单未支付"));
        assertFalse(vip.isFinishing());
        User saved = savedUser();
        assertEquals(0, saved.getIsVip());
        // With no plan picked the order uses code "1", which is 月度会员 in the mapping.
        assertEquals("1", saved.getVipType());
        assertTrue(saved.getOrderNo().startsWith("TEST"));
        assertTrue(saved.isOpenVipFaild());
    }

    /**
     * Each case holds the field texts followed by the expected tip at index ids.length. For
     * example, with the three REGISTER ids, {"abcde","","","账号的长度不能少于6个字符"} expects c[3]. The
     * activity must still be open after all cases, which shows no tip let a submission through.
     */
    private static void assertTips(Activity activity, int[] ids, int button, String[][] cases) {
        for (String[] c : cases) {
            fill(activity, ids, c);
            click(activity, button);
            assertTrue(c[ids.length] + " / " + dialogTexts(), dialogTexts().contains(c[ids.length]));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyValidationTipShowsAndNothingIsSent() {
        // The cases break one rule at a time: empty account, account under 6, missing password,
        // password under 6, mismatch, then the agreement left unticked.
        assertTips(Robolectric.buildActivity(RegisterActivity.class).setup().get(), REGISTER, R.id.registerBtn, new String[][]{
                {"", "", "", "请输入账号"},
                {"abcde", "", "", "账号的长度不能少于6个字符"},
                {"abcdef", "", "", "请输入密码"},
                {"abcdef", "12345", "12345", "密码的长度不能少于6个字符"},
                {"abcdef", "123456", "123457", "密码不一致"},
                {"abcdef", "123456", "123456", "请阅读并勾选用户协议"}});
        // Login checks only that both fields are present, not their length, so abc with password 1
        // reaches the agreement tip.
        assertTips(Robolectric.buildActivity(LoginActivity.class).setup().get(), LOGIN, R.id.loginButton, new String[][]{
                {"", "", "请输入账号"}, {"abc", "", "请输入密码"}, {"abc", "1", "请阅读并勾选用户协议"}});
        // ChangePasswordActivity needs a logged-in user before it opens.
        UserSession.getInstance().saveUser(user("member05", "1", "oldpass1"));
        // The old password is checked only for being present. The new one must have at least 6
        // characters and match its confirmation.
        assertTips(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), CHANGE, R.id.submitButton, new String[][]{
                {"", "", "", "请输入旧密码"},
                {"old", "", "", "请输入新密码"},
                {"old", "12345", "12345", "新密码的长度不能少于6个字符"},
                {"old", "123456", "654321", "密码不一致"}});
    }

    @Test
    public void memberLevelsAndMd5MatchWhatTheBackendStores() {
        // Codes "0" to "6" map to these names in order. null maps to 未开通会员, and an unknown name
        // such as "" falls back to code "1".
        String[] names = {"永久会员", "月度会员", "季度会员", "6个月会员", "年度会员", "2年会员", "3年会员"};
        for (int code = 0; code < names.length; code++) {
            assertEquals(names[code], MemberLevel.getMemberLevelName(String.valueOf(code)));
        }
        assertEquals("未开通会员", MemberLevel.getMemberLevelName(null));
        assertEquals("0", MemberLevel.getMemberLevelCode("永久会员"));
        assertEquals("4", MemberLevel.getMemberLevelCode("年度会员"));
        assertEquals("1", MemberLevel.getMemberLevelCode("月度会员"));
        assertEquals("1", MemberLevel.getMemberLevelCode(""));
        // The digest is 32 uppercase hex characters, the form the backend stores.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.md5("123456"));
    }
}
