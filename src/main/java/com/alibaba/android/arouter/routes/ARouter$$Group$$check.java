package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.component.check.AccountCheckActivity;
import com.dalbemex.component.check.SteamLoginX5Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of group "check" (module check), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$check implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Ordinal 8 is String, so steamId must be passed with withString.
    atlas.put("/check/main", RouteMeta.build(RouteType.ACTIVITY, AccountCheckActivity.class, "/check/main", "check", new HashMap<String, Integer>() {{ put("steamId", 8); }}, -1, Integer.MIN_VALUE));
    // SteamLoginX5Activity's injector reads this url with getStringExtra, which matches ordinal 8.
    atlas.put("/check/steamlogin", RouteMeta.build(RouteType.ACTIVITY, SteamLoginX5Activity.class, "/check/steamlogin", "check", new HashMap<String, Integer>() {{ put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
