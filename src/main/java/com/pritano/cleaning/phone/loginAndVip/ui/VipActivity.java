/*
 * Builds one radio button per VIP product at runtime, each holding its VipGoodsModel in the view
 * tag, and checks the first. buy sends a logged-out user to RegisterActivity and otherwise hands
 * the product key to PayService. A paid order goes to activateVip, which posts api/updateVip. On
 * success it stores the returned user, posts UserEvent and finishes with RESULT_OK.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.loginAndVip.model.VipGoodsModel;
import com.pritano.cleaning.phone.user.MemberLevel;
import com.pritano.cleaning.phone.user.UserSession;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.functions.Consumer;
import pay.PayService;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Lists the VIP goods and buys the picked one. Buying needs a logged-in user. A paid order is
 * activated through api/updateVip; until the server confirms it, the saved user keeps vipType,
 * orderNo and openVipFaild so UserSession retries the activation at the next launch.
 */
public final class VipActivity extends BaseActivity {
    private QMUITopBarLayout topbar;
    private RadioGroup goodsGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initViews() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("开通会员");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsGroup = findViewById(R.id.rg_goods);
        // This array sets the on-screen order, and getMemberLevelCode turns each name into the key
        // later sent as vipType.
        String[] names = {VipGoodsModel.MONTH_VIP, VipGoodsModel.YEAR_VIP, VipGoodsModel.FOREVER_VIP};
        for (String name : names) {
            VipGoodsModel goods = new VipGoodsModel();
            goods.setProductName(name);
            goods.setProductKey(MemberLevel.getMemberLevelCode(name));
            RadioButton button = new RadioButton(this);
            // Each button gets a unique generated id, which RadioGroup needs to track the checked
            // button and which getCheckedRadioButtonId returns.
            button.setId(View.generateViewId());
            // The tag is how buy recovers the product from the checked button, so no separate list
            // is kept.
            button.setTag(goods);
            button.setText(goods.getProductName());
            goodsGroup.addView(button);
        }
        ((RadioButton) goodsGroup.getChildAt(0)).setChecked(true);
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    private void buy() {
        if (!UserSession.getInstance().isLoggedIn()) {
            // The purchase is dropped here. After registering or logging in, the user must press
            // buy again.
            RegisterActivity.launch(this, true);
            return;
        }
        // initViews checks the first button, and tapping cannot uncheck a RadioGroup button, so
        // this lookup always finds one.
        RadioButton checked = findViewById(goodsGroup.getCheckedRadioButtonId());
        final VipGoodsModel goods = (VipGoodsModel) checked.getTag();
        PayService.pay(this, goods.getProductKey(), new PayService.PayCallback() {
            @Override
            public void onPaid(String orderNo) {
                // The product key also serves as the vipType sent to the server.
                activateVip(goods.getProductKey(), orderNo);
            }

            @Override
            public void onUnpaid() {
                // An unpaid order makes no server call and leaves the saved user untouched.
                showInfoTip(topbar, "支付未完成");
            }
        });
    }

    /**
     * The order is saved as failed first, so a lost or refused activation is retried by
     * UserSession at the next launch. A confirmed one replaces the saved user.
     */
    private void activateVip(String vipType, String orderNo) {
        // The session's User object is changed and saved before the request. It is also kept for
        // its password, which the success path needs.
        final User user = UserSession.getInstance().getUser();
        user.setVipType(vipType);
        user.setOrderNo(orderNo);
        user.setOpenVipFaild(true);
        UserSession.getInstance().saveUser(user);
        showLoading("请稍后...");
        RxHttpFormParam param = RxHttp.postForm("api/updateVip");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", user.getUsername());
        param.add("psw", user.getPassword());
        param.add("vipType", vipType);
        param.add("orderNo", orderNo);
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {
                dismissLoadingDialog();
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    User u = apiModel.getObj();
                    // The reply's user replaces the saved one, with the locally known password
                    // copied onto it.
                    u.setPassword(user.getPassword());
                    UserSession.getInstance().saveUser(u);
                    // The event is posted after saving, so listeners that read the session see the
                    // new user.
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(VipActivity.this, "会员开通成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    // Every failure path leaves the saved pending order in place. Only the success
                    // path overwrites it.
                    showFailTip(topbar, apiModel.getMsg());
                } else {
                    showFailTip(topbar, "会员开通失败，将在下次启动时重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                dismissLoadingDialog();
                showFailTip(topbar, "会员开通失败，将在下次启动时重试");
            }
        });
    }
}
