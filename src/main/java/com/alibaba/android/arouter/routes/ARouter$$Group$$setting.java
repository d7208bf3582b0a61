/*
 * Fills the route table ARouter hands in with the six activity routes of the setting group, keyed
 * by path. Four declare extras, whose names and kinds must match what callers put into the intent
 * and what the target's injector reads back.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.setting.AccountSettingActivity;
import com.dalbemex.zbt.ui.setting.BindAccountActivity;
import com.dalbemex.zbt.ui.setting.BindSteamTradeLinkActivity;
import com.dalbemex.zbt.ui.setting.ChangeAccountActivity;
import com.dalbemex.zbt.ui.setting.ChangeNicknameActivity;
import com.dalbemex.zbt.ui.setting.ChangePwdActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of group "setting" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$setting implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/setting/account", RouteMeta.build(RouteType.ACTIVITY, AccountSettingActivity.class, "/setting/account", "setting", null, -1, Integer.MIN_VALUE));
    // All four are string extras (kind 8), and countryCode also appears on the ui group's register
    // and password routes.
    atlas.put("/setting/bind_account", RouteMeta.build(RouteType.ACTIVITY, BindAccountActivity.class, "/setting/bind_account", "setting", new HashMap<String, Integer>() {{ put("bindPhone", 8); put("bindEmail", 8); put("bindType", 8); put("countryCode", 8); }}, -1, Integer.MIN_VALUE));
    // jumpType is kind 3, an int extra, with the same name and kind as on /ui/verification_code.
    atlas.put("/setting/change_account", RouteMeta.build(RouteType.ACTIVITY, ChangeAccountActivity.class, "/setting/change_account", "setting", new HashMap<String, Integer>() {{ put("jumpType", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/setting/nickname", RouteMeta.build(RouteType.ACTIVITY, ChangeNicknameActivity.class, "/setting/nickname", "setting", new HashMap<String, Integer>() {{ put("nickname", 8); }}, -1, Integer.MIN_VALUE));
    // hasPassword is kind 3 as well, so it travels as an int, not a boolean.
    atlas.put("/setting/pwd", RouteMeta.build(RouteType.ACTIVITY, ChangePwdActivity.class, "/setting/pwd", "setting", new HashMap<String, Integer>() {{ put("hasPassword", 3); }}, -1, Integer.MIN_VALUE));
    // Both extras are strings, and steamId is also the extra of /check/main.
    atlas.put("/setting/steam_link", RouteMeta.build(RouteType.ACTIVITY, BindSteamTradeLinkActivity.class, "/setting/steam_link", "setting", new HashMap<String, Integer>() {{ put("steamLink", 8); put("steamId", 8); }}, -1, Integer.MIN_VALUE));
  }
}
