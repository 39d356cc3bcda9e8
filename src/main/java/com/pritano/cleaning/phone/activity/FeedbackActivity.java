/*
 * Checks the feedback text, posts it as a form through RxHttp and turns the ApiModel reply into a
 * tip. A success thanks the user and closes the screen after one second. A refused request shows
 * the server's msg, or a generic text when msg is empty. A network error shows its own tip.
 */
package com.pritano.cleaning.phone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.user.UserSession;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Sends the typed feedback to api/feedback, with the username when someone is logged in. A
 * success tip closes the screen after it has shown.
 */
public final class FeedbackActivity extends BaseActivity {
    private QMUITopBarLayout topbar;
    private EditText etContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("意见反馈");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected
        // before any request is sent.
        String content = etContent.getText().toString().trim();
        if (content.length() == 0) {
            showInfoTip(topbar, "请输入反馈内容");
            return;
        }
        showLoading("请稍后...");
        RxHttpFormParam param = RxHttp.postForm("api/feedback");
        param.add("appid", "YOUR_APP_ID");
        param.add("content", content);
        // username is sent only when someone is logged in. Otherwise the form carries just appid
        // and content.
        if (UserSession.getInstance().isLoggedIn()) {
            param.add("username", UserSession.getInstance().getUser().getUsername());
        }
        // RxLife.toMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle.
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {
                dismissLoadingDialog();
                // Any code other than AdConfigModel.SUCCESSCODE counts as a failure, even when a
                // reply body arrived.
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    showSuccessTip(topbar, "提交成功，感谢您的反馈");
                    // The one-second delay lets the success tip be seen before finish closes the
                    // screen.
                    topbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    showFailTip(topbar, apiModel.getMsg());
                } else {
                    showFailTip(topbar, "提交失败，请重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Errors from the request and from parsing its reply both end here, always with
                // the same network tip.
                dismissLoadingDialog();
                showFailTip(topbar, "网络异常，请重试！");
            }
        });
    }
}
