/*
 * Fills the route table ARouter hands in with the twelve activity routes of the ui group, keyed by
 * path, with the main screen at /ui/index among them. Five routes declare typed extras and the
 * rest none, while priority and extras stay at the @Route defaults on every entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.MainActivity;
import com.dalbemex.zbt.ui.areacode.PhoneCodeActivity;
import com.dalbemex.zbt.ui.common.IntroductionWebActivity;
import com.dalbemex.zbt.ui.login.LanguageChooseActivity;
import com.dalbemex.zbt.ui.login.LoginActivity;
import com.dalbemex.zbt.ui.login.ResetPasswordActivity;
import com.dalbemex.zbt.ui.login.SetNewPasswordActivity;
import com.dalbemex.zbt.ui.login.VerificationCodeActivity;
import com.dalbemex.zbt.ui.login.WebviewX5Activity;
import com.dalbemex.zbt.ui.register.AccountRegisterActivity;
import com.dalbemex.zbt.ui.register.RegisterActivity;
import com.dalbemex.zbt.ui.setting.SteamLoginWebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of group "ui" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$ui implements IRouteGroup {

  /**
   * Adding a screen here means one more put whose key equals its path and whose group is ui;
   * lookups are by key, so order does not matter.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Four string extras (kind 8); account and countryCode carry the same names on
    // /ui/set_new_password.
    atlas.put("/ui/account_register", RouteMeta.build(RouteType.ACTIVITY, AccountRegisterActivity.class, "/ui/account_register", "ui", new HashMap<String, Integer>() {{ put("account", 8); put("registerType", 8); put("code", 8); put("countryCode", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/ui/index", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/ui/index", "ui", null, -1, Integer.MIN_VALUE));
    // Both /ui/intro and /ui/web take one string url.
    atlas.put("/ui/intro", RouteMeta.build(RouteType.ACTIVITY, IntroductionWebActivity.class, "/ui/intro", "ui", new HashMap<String, Integer>() {{ put("url", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/ui/language", RouteMeta.build(RouteType.ACTIVITY, LanguageChooseActivity.class, "/ui/language", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/ui/login", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/phone_code", RouteMeta.build(RouteType.ACTIVITY, PhoneCodeActivity.class, "/ui/phone_code", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/register", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/ui/register", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/reset_password", RouteMeta.build(RouteType.ACTIVITY, ResetPasswordActivity.class, "/ui/reset_password", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/set_new_password", RouteMeta.build(RouteType.ACTIVITY, SetNewPasswordActivity.class, "/ui/set_new_password", "ui", new HashMap<String, Integer>() {{ put("account", 8); put("countryCode", 8); }}, -1, Integer.MIN_VALUE));
    // /ui/steam_login takes no extras, unlike /check/steamlogin, which expects a url.
    atlas.put("/ui/steam_login", RouteMeta.build(RouteType.ACTIVITY, SteamLoginWebActivity.class, "/ui/steam_login", "ui", null, -1, Integer.MIN_VALUE));
    // requestInfo is kind 10, a Parcelable, so its value must be put as one; jumpType is an int
    // (3), and registerType and resetAccount are strings.
    atlas.put("/ui/verification_code", RouteMeta.build(RouteType.ACTIVITY, VerificationCodeActivity.class, "/ui/verification_code", "ui", new HashMap<String, Integer>() {{ put("requestInfo", 10); put("registerType", 8); put("jumpType", 3); put("resetAccount", 8); }}, -1, Integer.MIN_VALUE));
    // TransferActivity opens this route for push messages of type 1, passing the message's route
    // string as url.
    atlas.put("/ui/web", RouteMeta.build(RouteType.ACTIVITY, WebviewX5Activity.class, "/ui/web", "ui", new HashMap<String, Integer>() {{ put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
