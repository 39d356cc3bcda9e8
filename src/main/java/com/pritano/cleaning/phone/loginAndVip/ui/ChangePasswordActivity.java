/*
 * Lets the logged-in account change its password. The submit button runs validateInput, which
 * checks the three fields in order, reports the first problem under the top bar, and then calls
 * update. update hashes both passwords with MD5 and posts them, with the saved username, to
 * api/updatePsw. On code 200 it saves the returned user with the new hash through UserSession and
 * closes the screen. View lookups go through findViewCached, and the static helpers give the
 * anonymous callbacks access to the activity's dialog and tip methods.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.user.Md5Util;
import com.pritano.cleaning.phone.user.UserSession;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {


    /**
     * Raw map from boxed view id to View; it stays null until the first findViewCached call
     * creates it.
     */
    private HashMap viewCache;

    /**
     * 校验输入信息
     */
    private void validateInput() {
        // The order is: old password empty, new password empty, new password too short,
        // confirmation mismatch. Only the first failing check is shown.
        EditText etPasswordView = (EditText) findViewCached(ViewIds.etPassword);
        String oldPassword = etPasswordView.getText().toString();
        if (oldPassword.length() == 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            showInfoTip(topBar, "请输入旧密码");
            return;
        }
        EditText etNewPasswordView = (EditText) findViewCached(ViewIds.etNewPassword);
        String password1 = etNewPasswordView.getText().toString();
        if (password1.length() == 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            showInfoTip(topBar, "请输入新密码");
            return;
        }
        // Length counts chars and the text is not trimmed, so "12345" (5) is rejected while
        // "123456" (6) passes, and spaces count.
        if (password1.length() < 6) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            showInfoTip(topBar, "新密码的长度不能少于6个字符");
            return;
        }
        EditText etConfirmPasswordView = (EditText) findViewCached(ViewIds.etConfirmPassword);
        String password2 = etConfirmPasswordView.getText().toString();
        // The comparison is exact, so an empty confirmation after a valid new password also fails
        // here.
        if (!password2.equals(password1)) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            showInfoTip(topBar, "密码不一致");
            return;
        }
        update(oldPassword, password1);
    }

    /**
     * 更新密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    private void update(String oldPassword, final String newPassword) {
        showLoading("请稍后...");
        // Kept final so the success callback can store the very digest that was sent as newPsw.
        final String hashedNew = Md5Util.md5(newPassword);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        // The result of getUser() is dereferenced at once, so if it returns null a
        // NullPointerException is thrown before the request is built.
        UserSession userSession = UserSession.getInstance();
        User curUser = userSession.getUser();
        request.add("username", curUser.getUsername());
        request.add("oldPsw", Md5Util.md5(oldPassword));
        request.add("newPsw", hashedNew);

        // RxLife.toMain delivers both callbacks on the main thread and binds the subscription to
        // this activity, so the UI calls inside them run on the main thread.
        request.asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        // The loading dialog is dismissed before any branch, so it is cleared on
                        // both success and server-reported failure.
                        dismissLoading(ChangePasswordActivity.this);
                        // Only code 200 counts as success. Any other code shows the server's
                        // message, or a generic network-error text when msg is null or empty.
                        if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
                                    .show();
                            final User user = apiModel.getObj();
                            // The returned user gets the hashed new password before saving,
                            // replacing whatever the server put in that field.
                            user.setPassword(hashedNew);
                            UserSession.getInstance().saveUser(user);
                            finish();
                        } else {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                                showTip(ChangePasswordActivity.this, topBar, "网络异常，请重试！");

                            } else {
                                QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                                showTip(ChangePasswordActivity.this, topBar, apiModel.getMsg());
                            }
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        // Request or parse errors land here. The loading dialog is dismissed first
                        // so it does not stay up, and a fixed change-failed tip is shown.
                        dismissLoading(ChangePasswordActivity.this);
                        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                        showTip(ChangePasswordActivity.this, topBar, "密码修改失败");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    /**
     * Sets the title, wires the back image button to finish, and hides the top bar's divider by
     * setting its alpha to 0. The submit button only starts validation; it never calls update
     * directly.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBottomDividerAlpha(0);

        final QMUIAlphaImageButton submitButton = (QMUIAlphaImageButton) findViewCached(ViewIds.submitButton);
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                validateInput();
            }
        });
    }

    // 缓存已查找过的视图，避免重复 findViewById
    public View findViewCached(int id) {
        // On a miss this calls findViewById and stores the result, even null. A stored null is
        // looked up again next time because get returns null for it too.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static wrappers take the activity explicitly and forward to its methods; the request
     * callbacks use dismissLoading and showTip.
     */
    public static final void validate(ChangePasswordActivity activity) {
        activity.validateInput();
    }

    public static final void dismissLoading(ChangePasswordActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static final void showTip(ChangePasswordActivity activity, View view, String message) {
        activity.showFailTip(view, message);
    }
}
