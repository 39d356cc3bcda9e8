package com.pritano.cleaning.phone.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;

import f.a.b.f_2;

import g.a.n.b.b;
import g.a.n.g.a;

import k.f.i.r;
import k.f.i.t;

public class UserSession {
    private User user;

    private static final class SingletonHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserSession() {
    }

    public User getUser() {
        return this.user;
    }

    public void loadUser() {
        f_2 gson = new f_2();
        String userString = App.getContext().getSharedPreferences("userShared", 0).getString("user", "");
        try {
            this.user = gson.i(userString, User.class);
            if (this.user != null && this.user.getIsVip() == 1) {
                AdConfig.adsEnabled = false;
            }
        } catch (f.a.b.t e) {
            e.printStackTrace();
        }
        syncLogin();
    }

    private void syncLogin() {
        b call;
        if (this.user != null && !TextUtils.isEmpty(this.user.getPassword())) {
            // Retry a VIP activation that failed earlier, otherwise refresh the login.
            if (this.user.isOpenVipFaild() && !TextUtils.isEmpty(this.user.getVipType()) && !TextUtils.isEmpty(this.user.getOrderNo())) {
                t param = r.p("api/updateVip");
                param.s("appid", "YOUR_APP_ID");
                param.s("username", this.user.getUsername());
                param.s("psw", this.user.getPassword());
                param.s("vipType", this.user.getVipType());
                param.s("orderNo", this.user.getOrderNo());
                call = param.b(ApiModel.class);
                call.a(new a<ApiModel>() {
                    @Override
                    public void onNext(ApiModel model) {
                        if (model.getCode() == 200) {
                            User u = model.getObj();
                            u.setPassword(user.getPassword());
                            UserSession.getInstance().saveUser(u);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                t param2 = r.p("api/dologin");
                param2.s("appid", "YOUR_APP_ID");
                param2.s("username", this.user.getUsername());
                param2.s("pwd", this.user.getPassword());
                param2.s("packageName", App.getContext().getPackageName());
                call = param2.b(ApiModel.class);
                call.a(new a<ApiModel>() {
                    @Override
                    public void onNext(ApiModel model) {
                        if (model.getCode() == 200) {
                            User u = model.getObj();
                            u.setPassword(user.getPassword());
                            UserSession.getInstance().saveUser(u);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
    }

    public boolean isLoggedIn() {
        return this.user != null;
    }

    public boolean isVip() {
        if (this.user == null) {
            return false;
        }
        return this.user.getIsVip() == 1;
    }

    public void logout() {
        AdConfig.adsEnabled = true;
        this.user = null;
        SharedPreferences userShared = App.getContext().getSharedPreferences("userShared", 0);
        SharedPreferences.Editor edit = userShared.edit();
        edit.putString("user", "");
        edit.commit();
    }

    public void saveUser(User user) {
        if (user == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("userShared", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            this.user = user;
            if (this.user != null && this.user.getIsVip() == 1) {
                AdConfig.adsEnabled = false;
            }
            edit.putString("user", new f_2().r(user));
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
