/*
 * Screen showing the app version, the customer-service contact and the service hours under a top
 * bar whose back button calls onBackPressed. Views are looked up through findCachedView, which
 * memoises findViewById results per id in a map created on first use.
 */
package com.pritano.cleaning.phone.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.user.AppInfo;


import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener(){
            public final void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView tv_app_version = (TextView) findCachedView(ViewIds.tv_app_version);
        tv_app_version.setText("V1.2");

        TextView tv_customer_service = (TextView) findCachedView(ViewIds.tv_customer_service);
        tv_customer_service.setText("客服QQ: " + AppInfo.CUSTOMER_SERVICE_QQ);

        TextView tv_service_des = (TextView) findCachedView(ViewIds.tv_service_des);
        tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * Raw map from Integer view id to View; it stays null until the first lookup.
     */
    private HashMap cachedViews;

    public View findCachedView(int i) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(i));
        // A missing view is stored as null, which get cannot tell apart from an absent key, so
        // later calls for that id search with findViewById again.
        if (view == null) {
            view = findViewById(i);
            this.cachedViews.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
