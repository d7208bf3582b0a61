package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.common.EmptyActivity;
import com.dalbemex.zbt.ui.common.NotLoadActivity;

import java.util.Map;

/**
 * Routes of group "common" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$common implements IRouteGroup {

  /**
   * No route here takes extras, so both params maps are null.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Key and path must be the same string, under group common.
    atlas.put("/common/empty", RouteMeta.build(RouteType.ACTIVITY, EmptyActivity.class, "/common/empty", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/not_load", RouteMeta.build(RouteType.ACTIVITY, NotLoadActivity.class, "/common/not_load", "common", null, -1, Integer.MIN_VALUE));
  }
}
