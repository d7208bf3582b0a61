package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.splash.AdActivity;

import java.util.Map;

/**
 * Routes of group "loading" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$loading implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Key and path stay identical. Changing one without the other makes ARouter miss the route
    // when it looks it up.
    atlas.put("/loading/ad", RouteMeta.build(RouteType.ACTIVITY, AdActivity.class, "/loading/ad", "loading", null, -1, Integer.MIN_VALUE));
  }
}
