package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.component.steamlogin.JsonServiceImpl;

import java.util.Map;

/**
 * Routes of group "service" (module steamlogin), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$service implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A PROVIDER route: ARouter creates JsonServiceImpl once, calls its init, and returns that
    // same instance afterward.
    atlas.put("/service/json", RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl.class, "/service/json", "service", null, -1, Integer.MIN_VALUE));
  }
}
