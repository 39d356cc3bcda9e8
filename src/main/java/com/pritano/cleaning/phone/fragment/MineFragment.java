/*
 * Account tab with a top bar, a name line, a VIP icon and a five-row menu list. lazyLoadData,
 * which BaseFragment runs once per root view, registers for UserEvent, fills the name line from
 * UserSession and wires every click. The name line and the VIP icon both check login first:
 * logged-in users reach UserActivity or VipActivity, and logged-out users go to RegisterActivity
 * with a different flag for each. Menu rows map by position to the user page, feedback, about, and
 * two PrivacyActivity modes. Views come from an id cache that is cleared in onDestroyView.
 */
package com.pritano.cleaning.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.activity.AboutUsActivity;
import com.pritano.cleaning.phone.activity.FeedbackActivity;
import com.pritano.cleaning.phone.activity.PrivacyActivity;
import com.pritano.cleaning.phone.adapter.MineMenuAdapter;
import com.pritano.cleaning.phone.base.BaseFragment;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.model.UserEvent;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.UserActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipActivity;
import com.pritano.cleaning.phone.user.UserSession;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineFragment extends BaseFragment {
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_fragment_mine;
    }

    @Override
    protected void lazyLoadData() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).setTitle("我的");
        // lazyLoadData runs once per root view, and registerEventBus skips an instance that is
        // already registered. BaseFragment.onDestroy checks registration again before removing it.
        registerEventBus();
        // Runs before the listeners are set, so the name line shows the current login state as
        // soon as the view is built; later changes arrive through doEventMessage.
        refreshUserInfo();

        ((TextView) getCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Tapping the name line and tapping menu row 0 both end in onUserInfoClick, so
                // they behave the same.
                MineFragment.onUserInfoClick(MineFragment.this);
            }
        });
        ((ImageView) getCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineFragment.onVipClick(MineFragment.this);
            }
        });

        // The list holds only icon resource ids, and their order is what the positions in the
        // click switch below refer to; reordering or inserting an icon shifts which page each row
        // opens.
        BaseQuickAdapter<Integer, BaseViewHolder> adapter =
                new MineMenuAdapter(kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{
                        R.mipmap.login_mine_personal,
                        R.mipmap.icon_set_feedback,
                        R.mipmap.icon_set_about_us,
                        R.mipmap.icon_set_privacy_policy,
                        R.mipmap.icon_set_user_agreement
                }));

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // Positions 0 to 4 each return after one launch; any other position matches no
                // case and does nothing.
                switch (position) {
                    case 0: {
                        onUserInfoClick(MineFragment.this);
                        return;
                    }
                    case 1: {
                        Fragment fragment = MineFragment.this;
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = fragment.requireActivity();
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, pairs);
                        return;
                    }
                    case 2: {
                        Fragment fragment = MineFragment.this;
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = fragment.requireActivity();
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, pairs);
                        return;
                    }
                    case 3: {
                        // Rows 3 and 4 open the same PrivacyActivity, told apart only by the int
                        // passed: 0 for row 3, 1 for row 4.
                        PrivacyActivity.launch(MineFragment.this.getContext(), 0);
                        return;
                    }
                    case 4: {
                        PrivacyActivity.launch(MineFragment.this.getContext(), 1);
                        return;
                    }
                }
            }
        });
        // The layout manager is set before the adapter; the second lookup hits the cache and
        // returns the same RecyclerView instance.
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.recycler_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView = (RecyclerView) getCachedView(ViewIds.recycler_mine);

        recyclerView.setAdapter(adapter);
    }

    /**
     * When logged in, this relies on getUser returning a user. The check of the login type against "1" picks
     * the username, and failing it, the nickname.
     */
    private final void refreshUserInfo() {
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            UserSession currentSession = UserSession.getInstance();
            User user = currentSession.getUser();
            TextView tv_personal;
            // With the literal first, a null login type does not throw and falls to the nickname
            // branch.
            if ("1".equals(user.getLoginType())) {
                tv_personal = (TextView) getCachedView(ViewIds.tv_personal);
                tv_personal.setText(user.getUsername());
            } else {
                tv_personal = (TextView) getCachedView(ViewIds.tv_personal);
                tv_personal.setText(user.getNickName());
            }
        } else {
            // When logged out, the line shows a fixed login/register prompt instead of any user
            // data.
            TextView tv_personal = (TextView) getCachedView(ViewIds.tv_personal);
            tv_personal.setText("登录/注册");
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doEventMessage(UserEvent event) {
        // The event's contents are not read; any UserEvent re-reads UserSession and redraws the
        // name line.
        this.refreshUserInfo();
    }

    /**
     * Static entry shared by the name-line listener and menu row 0.
     */
    public static final void onUserInfoClick(MineFragment fragment) {
        fragment.openUserPage();
    }

    public static final void onVipClick(MineFragment fragment) {
        fragment.openVipPage();
    }

    /**
     * Logged in, the user page starts with no extras; logged out, RegisterActivity.launch gets
     * false, whereas openVipPage passes true in the same case.
     */
    private final void openUserPage() {
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = this.requireActivity();
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, UserActivity.class, pairs);
        } else {
            RegisterActivity.launch(this.getContext(), false);
        }

    }

    private final void openVipPage() {
        UserSession session = UserSession.getInstance();
        // Example: a logged-out tap on the VIP icon ends in RegisterActivity.launch(context,
        // true), never in VipActivity.
        boolean loggedIn = session.isLoggedIn();

        if (loggedIn) {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = this.requireActivity();
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, VipActivity.class, pairs);
        } else {
            RegisterActivity.launch(this.getContext(), true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // super.onDestroyView first resets BaseFragment's needInit; clearing the cache here means
        // the lazyLoadData rerun on the next root binds listeners to fresh views, not destroyed
        // ones.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns null while there is no root view, without caching it; otherwise the findViewById
     * result per id is kept until clearViewCache, and a stored null is searched again on the next
     * call.
     */
    public View getCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

}
