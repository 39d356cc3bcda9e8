/*
 * Gives screen code one constant for each spelling it uses to look up a view. Each constant is
 * copied from the generated R.id class, so several names can resolve to the same id. Nothing is
 * computed here. Adding a name needs the matching id to exist in R.id, or the class does not
 * compile.
 */
package com.pritano.cleaning.phone;

/**
 * The view ids the screens look up by name. Each name stands for the R.id of that view in the layout
 * its screen shows, which may be spelt differently; where two screens share a layout (or name the same
 * view differently) the names meet on one id.
 */
public final class ViewIds {
    // Top bars and banner frames: every layout a ViewIds screen shows gives them the ids topbar and top_ad
    public static final int topbar = R.id.topbar;
    /**
     * topBar and topbar are two spellings of R.id.topbar, so code using either finds the same
     * view.
     */
    public static final int topBar = R.id.topbar;
    /**
     * banner_container, bannerContainer and adContainer all hold R.id.top_ad, so any of the three
     * finds the one banner frame.
     */
    public static final int banner_container = R.id.top_ad;
    public static final int bannerContainer = R.id.top_ad;
    public static final int adContainer = R.id.top_ad;

    // activity_clear_file / activity_clear_media, shared by ClearFile/ClearMedia (synthetic) and ScanBig/ScanScreenshot
    public static final int recycler_clear = R.id.recycler_clear;
    public static final int recyclerClear = R.id.recycler_clear;
    /**
     * picker_all refers to the layout's tv_picker_all. The constant name drops the tv_ prefix.
     */
    public static final int picker_all = R.id.tv_picker_all;
    /**
     * btn_delete and deleteButton both hold R.id.btn_del.
     */
    public static final int btn_delete = R.id.btn_del;
    public static final int deleteButton = R.id.btn_del;

    // activity_main
    public static final int pager = R.id.pager;
    public static final int tabSegment = R.id.tabSegment;

    // fragment_home
    public static final int tv_memory = R.id.tv_memory;
    public static final int btn_clear = R.id.btn_clear;
    public static final int btn_compress_vid = R.id.btn_compress_vid;
    public static final int btn_compress_pic = R.id.btn_compress_pic;
    public static final int btn_scan_big = R.id.btn_scan_big;
    public static final int btn_scan_screenshot = R.id.btn_scan_screenshot;
    public static final int btn_uninstall = R.id.btn_uninstall;

    // activity_clear (also tv_memory)
    public static final int tv_clear_hint = R.id.tv_clear_hint;
    public static final int tv_pic = R.id.tv_pic;
    public static final int tv_vid = R.id.tv_vid;
    public static final int tv_file = R.id.tv_file;
    public static final int btn_clean = R.id.btn_clean;
    public static final int layout_pic = R.id.layout_pic;
    public static final int layout_vid = R.id.layout_vid;
    public static final int layout_file = R.id.layout_file;

    // activity_compress_vid, activity_picker_media, activity_uninstall, activity_simple_player, activity_privacy
    public static final int recycler_vid = R.id.recycler_vid;
    /**
     * recycler_vid and recycler_picker_media are distinct ids, each belonging to its own layout,
     * not aliases of one another.
     */
    public static final int recycler_picker_media = R.id.recycler_picker_media;
    public static final int empty_view = R.id.empty_view;
    public static final int vpUninstall = R.id.vpUninstall;
    public static final int tabLayout = R.id.tabLayout;
    public static final int videoPlayer = R.id.videoPlayer;
    public static final int webView = R.id.webView;

    // activity_about_us
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_customer_service = R.id.tv_customer_service;
    public static final int tv_service_des = R.id.tv_service_des;

    // login_fragment_mine
    public static final int tv_personal = R.id.tv_personal;
    public static final int iv_vip = R.id.iv_vip;
    public static final int recycler_mine = R.id.recycler_mine;

    // login_activity_login (etPassword also in login_activity_change_password)
    public static final int etAccount = R.id.etAccount;
    /**
     * The same etPassword constant serves both login layouts, so both must declare a view with
     * that id for the lookup to succeed.
     */
    public static final int etPassword = R.id.etPassword;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int loginButton = R.id.loginButton;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int agreeCheckBox = R.id.agreeCheckBox;
    public static final int privacyText = R.id.privacyText;
    public static final int privacyPolicyText = R.id.privacyPolicyText;

    // login_activity_change_password
    public static final int etNewPassword = R.id.etNewPassword;
    public static final int etConfirmPassword = R.id.etConfirmPassword;
    public static final int submitButton = R.id.submitButton;

    // login_activity_register
    public static final int et_account = R.id.et_account;
    public static final int et_password = R.id.et_password;
    public static final int et_password1 = R.id.et_password1;
    public static final int passwordOp = R.id.passwordOp;
    public static final int password1Op = R.id.password1Op;
    public static final int registerBtn = R.id.registerBtn;
    public static final int wechatLogin = R.id.wechatLogin;
    public static final int tipLayout = R.id.tipLayout;
    public static final int agree = R.id.agree;
    public static final int userAgreement = R.id.userAgreement;
    public static final int privacyPolicy = R.id.privacyPolicy;

    // login_activity_userinfo
    public static final int username = R.id.username;
    public static final int nick = R.id.nick;
    public static final int vipState = R.id.vipState;
    public static final int vipType = R.id.vipType;
    public static final int vipAvailableDays = R.id.vipAvailableDays;
    public static final int limitDayLayout = R.id.limitDayLayout;
    public static final int continueVip = R.id.continueVip;
    public static final int changePassword = R.id.changePassword;
    public static final int logout = R.id.logout;
    public static final int deleteAccount = R.id.deleteAccount;
}
