/*
 * Keeps the signed-in user for the whole process as a singleton, persisting it as JSON under the
 * "user" key of the "userShared" preferences. loadUser restores that copy and then starts a
 * refresh against the server. Each successful reply goes through saveUser, which replaces the
 * in-memory user, rewrites the stored JSON and turns ads off for a VIP user. logout clears both
 * copies and turns ads back on, so AdConfig.adsEnabled is global state written from here.
 */
package com.pritano.cleaning.phone.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.loginAndVip.model.ApiModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class UserSession {
    private User user;

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily and only once, with the JVM guarding that initialisation.
     */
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

    /**
     * Until this method or saveUser runs, user is null, so isLoggedIn and isVip report false.
     */
    public void loadUser() {
        Gson gson = new Gson();
        String userString = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE).getString("user", "");
        try {
            // Malformed JSON throws JsonSyntaxException, which leaves the previous user in place;
            // the login sync below still runs.
            this.user = gson.fromJson(userString, User.class);
            if (this.user != null && this.user.getIsVip() == 1) {
                AdConfig.adsEnabled = false;
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
        syncLogin();
    }

    /**
     * Does nothing without a stored user that has a non-empty password, since both requests send
     * that password.
     */
    private void syncLogin() {
        Observable call;
        if (this.user != null && !TextUtils.isEmpty(this.user.getPassword())) {
            // Retry a VIP activation that failed earlier, otherwise refresh the login.
            if (this.user.isOpenVipFaild() && !TextUtils.isEmpty(this.user.getVipType()) && !TextUtils.isEmpty(this.user.getOrderNo())) {
                RxHttpFormParam param = RxHttp.postForm("api/updateVip");
                param.add("appid", "YOUR_APP_ID");
                param.add("username", this.user.getUsername());
                param.add("psw", this.user.getPassword());
                param.add("vipType", this.user.getVipType());
                param.add("orderNo", this.user.getOrderNo());
                call = param.asClass(ApiModel.class);
                call.subscribe(new DisposableObserver<ApiModel>() {
                    @Override
                    public void onNext(ApiModel model) {
                        if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                            User u = model.getObj();
                            // The password is copied from the current session user onto the
                            // returned user, so the saved copy can authenticate the next sync.
                            u.setPassword(user.getPassword());
                            UserSession.getInstance().saveUser(u);
                        }
                    }

                    // Network and server failures are dropped silently, and the stored user stays
                    // as it was.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                // Plain re-login: on success, the fields the server returns, such as getIsVip,
                // replace the stored ones.
                RxHttpFormParam param2 = RxHttp.postForm("api/dologin");
                param2.add("appid", "YOUR_APP_ID");
                param2.add("username", this.user.getUsername());
                param2.add("pwd", this.user.getPassword());
                param2.add("packageName", App.getContext().getPackageName());
                call = param2.asClass(ApiModel.class);
                call.subscribe(new DisposableObserver<ApiModel>() {
                    @Override
                    public void onNext(ApiModel model) {
                        if (model.getCode() == AdConfigModel.SUCCESSCODE) {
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

    /**
     * commit writes synchronously, so the cleared value is on disk when this returns; an empty
     * string is stored rather than the key being removed.
     */
    public void logout() {
        AdConfig.adsEnabled = true;
        this.user = null;
        SharedPreferences userShared = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userShared.edit();
        edit.putString("user", "");
        edit.commit();
    }

    /**
     * Ignores null and keeps the current session. For a VIP user it switches ads off; only logout
     * switches them back on.
     */
    public void saveUser(User user) {
        if (user == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            this.user = user;
            if (this.user != null && this.user.getIsVip() == 1) {
                AdConfig.adsEnabled = false;
            }
            edit.putString("user", new Gson().toJson(user));
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
