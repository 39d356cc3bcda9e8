/*
 * Logs the user in with an account and password, and the user must also tick an agreement image.
 * loginBtnClick routes taps to the password-visibility toggle, the agreement toggle, the two
 * privacy links, or validateInput. doLogin posts the username, the MD5-hashed password and the
 * package name to api/dologin. On code 200 it saves the returned user with the hashed password and
 * posts a UserEvent. It then opens VipActivity in buy mode for a non-VIP user and finishes with
 * RESULT_OK. isBuy is read from the launching intent in initViews, before any login callback can
 * read it.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pritano.cleaning.phone.user.Md5Util;
import com.pritano.cleaning.phone.user.UserSession;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 登录页，输入账号密码登录
 */
public final class LoginActivity extends BaseActivity {


    /**
     * Set once from the "isBuy" intent extra and false when the extra is absent; only the success
     * callback reads it.
     */
    private boolean isBuy;

    /**
     * 输入检验
     */
    private void validateInput() {
        // Checks stop at the first failure: empty account, then empty password, then the agreement
        // image's selected state, each reported on agreeLayout. There is no length check, so a
        // one-character password reaches the server.
        EditText etAccountView = (EditText) findViewCached(ViewIds.etAccount);
        String username = etAccountView.getText().toString();
        if (username.length() == 0) {
            LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            showInfoTip(agreeLayout, "请输入账号");
            return;
        }
        EditText etPasswordView = (EditText) findViewCached(ViewIds.etPassword);
        String password = etPasswordView.getText().toString();
        if (password.length() == 0) {
            LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            showInfoTip(agreeLayout, "请输入密码");
            return;
        }
        // The agreement is tracked by the ImageView's selected flag, which the agreeLayout branch
        // of loginBtnClick flips.
        ImageView agreeView = (ImageView) findViewCached(ViewIds.agreeCheckBox);
        if (!agreeView.isSelected()) {
            LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            showInfoTip(agreeLayout, "请阅读并勾选用户协议");
            return;
        }
        doLogin(username, password);
    }

    /**
     * 执行登陆
     *
     * @param username 用户名
     * @param password 密码
     */
    private void doLogin(String username, String password) {
        showLoading("正在登录...");
        // Computed once and reused for both the pwd field and the saved user, so both hold the
        // same digest.
        final String hashedPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", hashedPassword);
        Application context = App.getContext();
        // The application's package name is sent with each login request as packageName.
        request.add("packageName", context.getPackageName());

        request.asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        // The loading dialog is dismissed before the code is examined, so every
                        // server reply clears it.
                        dismissLoading(LoginActivity.this);
                        // Only code 200 is success. Otherwise the server message is shown, or a
                        // generic network-error text when msg is null or empty.
                        if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
                                    .show();
                            final User user = apiModel.getObj();
                            user.setPassword(hashedPassword);
                            UserSession.getInstance().saveUser(user);
                            // The event is posted only after saveUser, so subscribers that read
                            // UserSession when it arrives find the new user already stored.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                            //如果购买会员并且未开通会员先跳转VIP页面
                            if (isBuy) {
                                if (user.getIsVip() == 0) {
                                    // An empty Pair array means VipActivity is started with no
                                    // extras.
                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                                }
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                                showTip(LoginActivity.this, agreeLayout, "网络异常，请重试！");
                            } else {
                                LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                                showTip(LoginActivity.this, agreeLayout, apiModel.getMsg());

                            }
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        // Request or parse errors dismiss the dialog and show a fixed login-failed
                        // tip; the screen stays open for another try.
                        dismissLoading(LoginActivity.this);
                        LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                        showTip(LoginActivity.this, agreeLayout, "登录失败");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBottomDividerAlpha(0);
        // A caller that omits the extra gets false, so a plain login never routes to VipActivity.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }


    @Override
    protected boolean isDarkStatusBar() {
        return true;
    }

    /**
     * Lazily created in findViewCached; a cached null is retried because get cannot tell it apart
     * from a miss.
     */
    private HashMap viewCache;

    // 缓存已查找过的视图，避免重复 findViewById
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * One click handler for several views, dispatched by comparing the tapped view's identity with
     * cached views, so every view it serves must be registered with this method.
     */
    public final void loginBtnClick(View v) {
        // The password toggle flips its selected flag, swaps the icon, and switches between plain
        // and masked text according to the new state.
        if (v == (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle);
            QMUIAlphaImageButton passwordOp1 = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle);
            passwordOp.setSelected(!passwordOp1.isSelected());
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle);
            if (passwordOp2.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_show);
                EditText etPassword = (EditText) findViewCached(ViewIds.etPassword);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_hide);
                EditText etPassword = (EditText) findViewCached(ViewIds.etPassword);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findViewCached(ViewIds.etPassword)).setSelection(((EditText) findViewCached(ViewIds.etPassword)).length());
            return;
        } else if (v != (QMUIAlphaImageButton) findViewCached(ViewIds.loginButton)) {
            if (v == (LinearLayout) findViewCached(ViewIds.agreeLayout)) {
                ImageView agreeCheckBox = (ImageView) findViewCached(ViewIds.agreeCheckBox);
                ImageView agreeCheckBox1 = (ImageView) findViewCached(ViewIds.agreeCheckBox);
                // The flag is flipped first and the icon is then chosen from the new state:
                // selected shows the checked image and unselected the unchecked one.
                agreeCheckBox.setSelected(!agreeCheckBox1.isSelected());
                ImageView agreeCheckBox2 = (ImageView) findViewCached(ViewIds.agreeCheckBox);
                boolean selected = agreeCheckBox2.isSelected();
                ((ImageView) findViewCached(ViewIds.agreeCheckBox)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            } else {
                if (v == (TextView) findViewCached(ViewIds.privacyText)) {
                    // Index 0 is passed for privacyText and 1 for privacyPolicyText; other taps in
                    // this branch do nothing.
                    PrivacyActivity.launch(this, 0);
                    return;
                }

                if (v == (TextView) findViewCached(ViewIds.privacyPolicyText)) {

                    PrivacyActivity.launch(this, 1);
                    return;
                }
            }

            return;
        }
        // Reached only when the tapped view is the login button.
        validateInput();
    }

    /**
     * Static accessors take the activity explicitly; the request callbacks call dismissLoading and
     * showTip.
     */
    public static final boolean isBuyMode(LoginActivity activity) {
        return activity.isBuy;
    }

    public static final void dismissLoading(LoginActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static final void showTip(LoginActivity activity, View view, String message) {
        activity.showFailTip(view, message);
    }
}
