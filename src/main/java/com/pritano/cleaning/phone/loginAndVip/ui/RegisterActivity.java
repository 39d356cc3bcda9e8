/*
 * A registration screen that creates an account in one of two ways: an account and password form,
 * or a WeChat sign-in. The WeChat path is a chain of calls. The SDK login returns a code,
 * loginWithWechatCode trades it for an access token and openid, fetchWechatUserInfo loads the
 * profile, and registerWechatUser registers it. If the account already exists, loginWithPassword
 * is called instead. Every successful path does the same things in order: store the user in
 * UserSession, post a UserEvent, open VipActivity when isBuy is set and the user is not a VIP,
 * then finish. Views are reached through the id cache, and registerBtnClick routes every click by
 * comparing view identity.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.activity.PrivacyActivity;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.loginAndVip.wechatpay.WechatLoginModel;
import com.pritano.cleaning.phone.loginAndVip.wechatpay.WechatUserInfo;
import com.pritano.cleaning.phone.user.Md5Util;
import com.pritano.cleaning.phone.user.UserSession;
import com.pritano.cleaning.phone.user.WechatLogin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {
    /**
     * Shared entry point; launch and outside callers go through it to start this screen with the
     * isBuy extra.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Map from view id to view, created on first lookup by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Read from the intent at the end of initViews. Every success handler checks it to decide
     * whether to open VipActivity after a non-VIP user signs in.
     */
    private boolean isBuy;

    /**
     * Delegates to the launcher, which ignores a null context.
     */
    public static final void launch(Context context, boolean isBuy) {
        launcher.start(context, isBuy);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Builds the top bar, registers the WeChat SDK app and reads isBuy. The result launcher must
     * be registered here, during setup, because the Activity Result API does not allow
     * registration after the activity has started.
     */
    @Override
    protected void initViews() {
        // The same top bar id is looked up several times below; after the first lookup the cache
        // returns the same view.
        int topBarId = ViewIds.topBar;
        ((QMUITopBarLayout) _$_findCachedViewById(topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) _$_findCachedViewById(topBarId)).setBottomDividerAlpha(0);
        // Closes this screen as well when the password login succeeded.
        ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    finish();
                }
            }
        });
        // A text button on the right of the bar that opens the password login screen for a result.
        Button rightButton = ((QMUITopBarLayout) _$_findCachedViewById(topBarId)).addRightTextButton("\u5bc6\u7801\u767b\u5f55", R.id.top_bar_right_text);
        rightButton.setTextColor(Color.parseColor("#AEAEAE"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // isBuy is read when the button is clicked, not when initViews runs, so it already
                // holds the intent value set at the end of this method.
                intent.putExtra("isBuy", isBuy);
                activityLauncher.launch(intent);
            }
        });
        // Creates the SDK handle and registers the app id with WeChat before any WeChat login is
        // started from this screen.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to false when the launcher was not used and the extra is missing.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure: account empty, account
     * shorter than 6, password empty, password shorter than 6, confirmation mismatch, agreement
     * not ticked. Each failure shows its own tip. For example, account "abcde" (5 chars) shows the
     * short-account tip and the password fields are never read. Only when every check passes is
     * registerAccount called.
     */
    private final void checkInputAndRegister() {
        EditText accountEdit = (EditText) _$_findCachedViewById(ViewIds.et_account);
        String account = accountEdit.getText().toString();
        int tipLayoutId = ViewIds.tipLayout;
        // Starts as true and is cleared only when the password field is empty.
        boolean hasPassword = true;
        if (account.length() == 0) {
            LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
            showInfoTip(tipLayout, "\u8bf7\u8f93\u5165\u8d26\u53f7");
        } else if (account.length() < 6) {
            LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
            showInfoTip(tipLayout, "\u8d26\u53f7\u7684\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4e2a\u5b57\u7b26");
        } else {
            // Only read once the account has passed both of its checks.
            EditText passwordEdit = (EditText) _$_findCachedViewById(ViewIds.et_password);
            String password = passwordEdit.getText().toString();
            if (password.length() == 0) {
                hasPassword = false;
            }
            if (!hasPassword) {
                LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
                showInfoTip(tipLayout, "\u8bf7\u8f93\u5165\u5bc6\u7801");
            } else if (password.length() < 6) {
                LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
                showInfoTip(tipLayout, "\u5bc6\u7801\u7684\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4e2a\u5b57\u7b26");
            } else {
                // The match is exact and case-sensitive, with no trimming, so "secret1" and
                // "secret1 " are different.
                EditText passwordRepeatEdit = (EditText) _$_findCachedViewById(ViewIds.et_password1);
                if (!password.equals(passwordRepeatEdit.getText().toString())) {
                    LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
                    showInfoTip(tipLayout, "\u5bc6\u7801\u4e0d\u4e00\u81f4");
                    return;
                }
                // The agreement checkbox keeps its state in the view's selected flag, which the
                // tipLayout click branch toggles.
                ImageView agreeView = (ImageView) _$_findCachedViewById(ViewIds.agree);
                if (agreeView.isSelected()) {
                    registerAccount(account, password);
                    return;
                }
                LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(tipLayoutId);
                showInfoTip(tipLayout, "\u8bf7\u9605\u8bfb\u5e76\u52fe\u9009\u7528\u6237\u534f\u8bae");
            }
        }
    }

    /**
     * Posts a type 1 (password) registration. On success the user is stored and the screen closes.
     * The server's user-exists code and any other failure code show different tips. A failure with
     * no message, or a transport error, shows a generic network tip.
     */
    private final void registerAccount(String account, String password) {
        // The loading dialog is dismissed first thing in both callbacks below, so it never
        // outlives the request.
        showLoading("\u8bf7\u7a0d\u540e...");
        // Only the hash leaves the device; the same hash is kept on the stored User further down.
        String md5 = Md5Util.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_KEY");
        param.add("username", account);
        param.add("pwd", md5);
        // Separates password accounts ("1") from the WeChat accounts that registerWechatUser posts
        // with "2".
        param.add("loginType", "1");
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        // RxLife delivers results on the main thread and ties the subscription to this activity's
        // lifecycle, so the callbacks can touch views.
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoadingDialog();
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(RegisterActivity.this, "\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // Sets the hashed password on the returned User before saving it, so the
                    // stored session holds the same value that was sent as pwd.
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // A buying flow that ends with a non-VIP user sends them to the VIP screen. In
                    // every case this screen then closes.
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (apiModel.getCode() == AdConfigModel.USEREXISTCODE) {
                    showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u8d26\u53f7\u5df2\u5b58\u5728");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), apiModel.getMsg());
                } else {
                    showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
            }
        });
    }

    /**
     * Requires the agreement tick before starting WeChat. SDK failure and cancel only show a tip.
     * A success passes the code on to the token exchange.
     */
    private final void loginByWechat() {
        ImageView agreeView = (ImageView) _$_findCachedViewById(ViewIds.agree);
        if (!agreeView.isSelected()) {
            LinearLayout tipLayout = (LinearLayout) _$_findCachedViewById(ViewIds.tipLayout);
            showInfoTip(tipLayout, "\u8bf7\u9605\u8bfb\u5e76\u52fe\u9009\u7528\u6237\u534f\u8bae");
            return;
        }
        // The helper is set up with the app id on every tap, just before it is used.
        WechatLogin.init(this, "YOUR_WECHAT_APP_ID");
        WechatLogin.getInstance().login(new WechatLogin.WechatLoginCallback() {
            @Override
            public void onFailure() {
                showInfoTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u767b\u5f55\u5931\u8d25");
            }

            @Override
            public void onCancel() {
                showInfoTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7528\u6237\u53d6\u6d88");
            }

            @Override
            public void onSuccess(String code) {
                // Starts the network chain, which runs under one loading dialog opened in
                // loginWithWechatCode.
                loginWithWechatCode(code);
            }
        });
    }

    // Exchanges the WeChat authorization code for an access token.
    private final void loginWithWechatCode(String code) {
        showLoading("\u6b63\u5728\u767b\u5f55...");
        // Builds the OAuth token request from a base address taken from string resources, filling
        // the app id, secret and code into the query in that order.
        String url = String.format(getString(R.string.wechat_api_base) + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        // On success the loading dialog is left open, because fetchWechatUserInfo and
        // registerWechatUser continue under it. Only the error path dismisses it here.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                // The openid and access token are passed straight on with no check; a failed
                // exchange shows up at the next step as an errcode or an error.
                fetchWechatUserInfo(response.openid, response.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                showInfoTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        });
    }

    /**
     * Loads the WeChat profile for the openid. A non-empty errcode in a successful HTTP response
     * counts as failure, just like a transport error; both dismiss the dialog and show the retry
     * tip.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String url = String.format(getString(R.string.wechat_api_base) + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                // A null or empty errcode means success. Any other value, even one that is not
                // numeric, is treated as an error.
                CharSequence errcode = response.errcode;
                if (errcode != null && errcode.length() != 0) {
                    dismissLoadingDialog();
                    showInfoTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    return;
                }
                // The dialog is still showing; registerWechatUser decides when to dismiss it.
                registerWechatUser(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                showInfoTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        });
    }

    /**
     * Registers the WeChat user, using the openid as the username and md5(openid) as the password.
     * The user-exists code is not an error here; it leads to a login with the same credentials.
     */
    private final void registerWechatUser(WechatUserInfo wechatUserInfo) {
        // Matches what loginWithPassword sends when called with the openid as the password,
        // because it hashes that openid the same way. That way an account registered earlier
        // through this path can log in.
        String md5 = Md5Util.md5(wechatUserInfo.openid);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_KEY");
        // The nickname is sent alongside, but only the openid identifies the account.
        param.add("username", wechatUserInfo.openid);
        param.add("pwd", md5);
        param.add("loginType", "2");
        param.add("nickName", wechatUserInfo.nickname);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Unlike registerAccount, the dialog is dismissed in each branch rather than
                // first. The user-exists branch has to keep it open for the follow-up login.
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    dismissLoadingDialog();
                    Toast.makeText(RegisterActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (apiModel.getCode() == AdConfigModel.USEREXISTCODE) {
                    // The account already exists, so log in with the openid instead.
                    loginWithPassword(wechatUserInfo.openid, wechatUserInfo.openid);
                } else {
                    // Any other failure code: show the server message if there is one, otherwise
                    // the generic network tip.
                    dismissLoadingDialog();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                    } else {
                        showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
            }
        });
    }

    /**
     * Posts a login with the hashed password and, on success, does the same things as a
     * registration: save the user, post the event, maybe open VipActivity, finish. It is only
     * reached from the WeChat user-exists case, so it also closes the loading dialog that
     * loginWithWechatCode opened.
     */
    private final void loginWithPassword(String account, String password) {
        // The caller passes the raw openid, and it is hashed here; callers must not hash it first
        // or the pwd will not match.
        String md5 = Md5Util.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_KEY");
        param.add("username", account);
        param.add("pwd", md5);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Dismissed in both callbacks, which ends the dialog opened at the start of the
                // WeChat chain.
                dismissLoadingDialog();
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(RegisterActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                } else {
                    showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                // A transport failure shows the login-failed tip rather than the generic network
                // tip used elsewhere in this class.
                showFailTip((LinearLayout) _$_findCachedViewById(ViewIds.tipLayout), "\u767b\u5f55\u5931\u8d25");
            }
        });
    }

    /**
     * A holder for starting this activity, with a private constructor so the static launcher field
     * is its only instance.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Does nothing when context is null. Otherwise starts RegisterActivity with the isBuy
         * extra that initViews reads back.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * Overrides the base class status bar style for this screen.
     */
    @Override
    protected boolean isDarkStatusBar() {
        return true;
    }

    // Looks up views by id once and caches them.
    public View _$_findCachedViewById(int id) {
        // The map is created on first use, so lookups before or after setContentView share it.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A null result is stored, but the view == null check sends later calls back to
        // findViewById, so a view missing from the layout is not pinned as absent.
        if (view == null) {
            View found = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }

    /**
     * Routes a click by comparing the view with each cached view in turn. The first match wins,
     * and a view that matches nothing is ignored.
     */
    public final void registerBtnClick(View view) {
        int password1OpId = ViewIds.password1Op;
        int password1Id = ViewIds.et_password1;
        // The eye button for the confirmation field. Its selected flag marks visible text: flip
        // it, then change the icon and transformation to match.
        if (view == (QMUIAlphaImageButton) _$_findCachedViewById(password1OpId)) {
            QMUIAlphaImageButton toggleButton = (QMUIAlphaImageButton) _$_findCachedViewById(password1OpId);
            QMUIAlphaImageButton currentButton = (QMUIAlphaImageButton) _$_findCachedViewById(password1OpId);
            // Reads the current state before writing the flipped value. The next read gets the new
            // state, which decides the branch.
            toggleButton.setSelected(!currentButton.isSelected());
            QMUIAlphaImageButton stateButton = (QMUIAlphaImageButton) _$_findCachedViewById(password1OpId);
            if (stateButton.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(password1OpId)).setImageResource(R.mipmap.login_password_show);
                EditText passwordEdit = (EditText) _$_findCachedViewById(password1Id);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(password1OpId)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordEdit = (EditText) _$_findCachedViewById(password1Id);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) _$_findCachedViewById(password1Id)).setSelection(((EditText) _$_findCachedViewById(password1Id)).length());
            return;
        }
        int passwordOpId = ViewIds.passwordOp;
        int passwordId = ViewIds.et_password;
        // The same toggle for the main password field, using its own eye button and field.
        if (view == (QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId)) {
            QMUIAlphaImageButton toggleButton = (QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId);
            QMUIAlphaImageButton currentButton = (QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId);
            toggleButton.setSelected(!currentButton.isSelected());
            QMUIAlphaImageButton stateButton = (QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId);
            if (stateButton.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId)).setImageResource(R.mipmap.login_password_show);
                EditText passwordEdit = (EditText) _$_findCachedViewById(passwordId);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(passwordOpId)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordEdit = (EditText) _$_findCachedViewById(passwordId);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) _$_findCachedViewById(passwordId)).setSelection(((EditText) _$_findCachedViewById(passwordId)).length());
        } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.registerBtn)) {
            // Runs all form checks; a request is only sent when every check passes.
            checkInputAndRegister();
        } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.wechatLogin)) {
            // The agreement check happens inside loginByWechat, not here.
            loginByWechat();
        } else if (view == (LinearLayout) _$_findCachedViewById(ViewIds.tipLayout)) {
            // Clicking the tip layout flips the agreement flag and swaps the checkbox icon.
            // checkInputAndRegister and loginByWechat both read this flag.
            ImageView agreeView = (ImageView) _$_findCachedViewById(ViewIds.agree);
            ImageView currentAgreeView = (ImageView) _$_findCachedViewById(ViewIds.agree);
            agreeView.setSelected(!currentAgreeView.isSelected());
            ImageView stateAgreeView = (ImageView) _$_findCachedViewById(ViewIds.agree);
            boolean isSelected = stateAgreeView.isSelected();
            ((ImageView) _$_findCachedViewById(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == (TextView) _$_findCachedViewById(ViewIds.userAgreement)) {
            // Opens PrivacyActivity with 0 for the user agreement link; the privacy policy link
            // below passes 1.
            PrivacyActivity.launch(this, 0);
        } else if (view == (TextView) _$_findCachedViewById(ViewIds.privacyPolicy)) {
            PrivacyActivity.launch(this, 1);
        }
    }
}
