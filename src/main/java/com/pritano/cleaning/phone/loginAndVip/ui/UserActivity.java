/*
 * Shows the signed-in user's profile and membership screen and handles its account actions.
 * initViews sets the title and back button and registers the launcher for the VIP screen. It then
 * fills the page from UserSession through refreshUserInfo and refreshVipState, and refreshVipState
 * runs again when the VIP screen returns RESULT_OK. userBtnClick routes taps to change-password,
 * VIP purchase, logout or account deletion. Deletion first passes a confirmation dialog and then a
 * form POST. Logout and successful deletion both clear the session, post a UserEvent on the
 * default EventBus and finish the activity.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.user.MemberLevel;
import com.pritano.cleaning.phone.user.UserSession;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Set in initViews and null before that, which is why userBtnClick checks it before launching.
     */
    private ActivityResultLauncher<Intent> vipResultLauncher;
    /**
     * Maps view id to its found View and is created on the first getCachedView call; the raw map
     * stores ids as autoboxed Integer keys.
     */
    private HashMap viewCache;

    /**
     * Posts the current user's username, password and an app id to api/delAccount while a loading
     * dialog shows; in the shown code it is reached only through the confirmation dialog's delete
     * action.
     */
    private final void deleteAccount() {
        showLoading("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        request.add("username", user.getUsername());
        request.add("appid", "YOUR_APP_ID");
        UserSession instance2 = UserSession.getInstance();
        User user2 = instance2.getUser();
        request.add("password", user2.getPassword());
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks below can touch views.
        request.asClass(AdConfigModel.class).to(RxLife.toMain(UserActivity.this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel adConfigModel) {
                UserActivity.this.dismissLoadingDialog();
                // Only the server's success code counts as deleted; any other code keeps the
                // session and shows the same failure tip on the top bar as a network error.
                if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    // Same teardown as logout in userBtnClick: clear the session, notify EventBus
                    // subscribers, toast "account deleted", then close.
                    UserSession.getInstance().logout();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast makeText = Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT);
                    makeText.show();
                    UserActivity.this.finish();
                    return;
                }
                UserActivity userActivity = UserActivity.this;
                userActivity.showInfoTip((QMUITopBarLayout) userActivity.getCachedView(ViewIds.topBar), "注销失败，请重试");
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Network or parse failures also dismiss the loading dialog so it does not stay
                // up, and they leave the session intact.
                UserActivity.this.dismissLoadingDialog();
                UserActivity userActivity = UserActivity.this;
                userActivity.showInfoTip((QMUITopBarLayout) userActivity.getCachedView(ViewIds.topBar), "注销失败，请重试");
            }
        });
    }

    /**
     * The message says deletion differs from logout, cannot be undone and forfeits membership
     * benefits; the delete action dismisses the dialog before starting deleteAccount.
     */
    private final void showDeleteConfirmDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissClickListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        });
        builder.show();
    }

    /**
     * Login type "1" shows the username in both fields and shows the change-password row.
     * Any other type, null included, shows the nickname and hides the row.
     */
    private final void refreshUserInfo() {
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        if ("1".equals(user.getLoginType())) {
            TextView textView = (TextView) getCachedView(ViewIds.username);
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) getCachedView(ViewIds.nick);
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) getCachedView(ViewIds.changePassword);
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        TextView textView3 = (TextView) getCachedView(ViewIds.username);
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) getCachedView(ViewIds.nick);
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) getCachedView(ViewIds.changePassword);
        relativeLayout2.setVisibility(View.GONE);
    }

    /**
     * For VIP users it hides the renew button and shows the MemberLevel name plus a days row
     * chosen below. For other users it shows the renew button, "ordinary user" and 0 days.
     */
    private final void refreshVipState() {
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        UserSession instance2 = UserSession.getInstance();
        if (instance2.isVip()) {
            TextView textView = (TextView) getCachedView(ViewIds.continueVip);
            textView.setVisibility(View.GONE);
            TextView textView2 = (TextView) getCachedView(ViewIds.vipState);
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) getCachedView(ViewIds.vipType);
            textView3.setText(MemberLevel.getMemberLevelName(user.getVipType()));
            // vipType "0" shows long-term ("长期") whatever vipDay holds. Otherwise a null or empty
            // vipDay hides the days row, and a value such as "30" is shown as is.
            if ("0".equals(user.getVipType())) {
                RelativeLayout relativeLayout0 = (RelativeLayout) getCachedView(ViewIds.limitDayLayout);
                relativeLayout0.setVisibility(View.VISIBLE);
                TextView textView4 = (TextView) getCachedView(ViewIds.vipAvailableDays);
                textView4.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) getCachedView(ViewIds.limitDayLayout);
                relativeLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) getCachedView(ViewIds.limitDayLayout);
                relativeLayout2.setVisibility(View.VISIBLE);
                TextView textView5 = (TextView) getCachedView(ViewIds.vipAvailableDays);
                textView5.setText(user.getVipDay());
            }
        } else {
            // This branch leaves limitDayLayout's visibility as the layout or an earlier call set
            // it.
            TextView textView6 = (TextView) getCachedView(ViewIds.continueVip);
            textView6.setVisibility(View.VISIBLE);
            TextView textView7 = (TextView) getCachedView(ViewIds.vipState);
            textView7.setText("未开通会员");
            TextView textView8 = (TextView) getCachedView(ViewIds.vipType);
            textView8.setText("普通用户");
            TextView textView9 = (TextView) getCachedView(ViewIds.vipAvailableDays);
            textView9.setText("0");
        }
    }

    @Override // com.pritano.cleaning.phone.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.pritano.cleaning.phone.base.BaseActivity
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
        // registration cannot move into a click handler.
        this.vipResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // A cancelled or failed VIP flow leaves the displayed state as it was.
                if (result.getResultCode() == RESULT_OK) {
                    UserActivity.this.refreshVipState();
                }
            }
        });
        refreshUserInfo();
        refreshVipState();
    }

    /**
     * Looks a view up once and reuses it: the first call with ViewIds.topBar runs findViewById and
     * stores the result, and later calls return the stored view. A null result is stored too, but
     * get cannot tell it from a miss, so that id is searched again on the next call.
     */
    public View getCachedView(int i2) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i2);
        if (view == null) {
            View findViewById = findViewById(i2);
            this.viewCache.put(i2, findViewById);
            return findViewById;
        }
        return view;
    }

    /**
     * Matches the tapped view by identity against the cached views in this order: change password,
     * renew VIP, logout, delete account. A view that matches none does nothing.
     */
    public final void userBtnClick(View view) {
        if (view == getCachedView(ViewIds.changePassword)) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == getCachedView(ViewIds.continueVip)) {
            ActivityResultLauncher<Intent> launcher = this.vipResultLauncher;
            if (launcher != null) {
                launcher.launch(new Intent(this, VipActivity.class));
            }
        } else if (view == getCachedView(ViewIds.logout)) {
            // This logout sends no request of its own: it clears the local session, notifies
            // subscribers and closes the screen.
            UserSession.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast makeText = Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT);
            makeText.show();
            finish();
        } else if (view == getCachedView(ViewIds.deleteAccount)) {
            showDeleteConfirmDialog();
        }
    }
}
