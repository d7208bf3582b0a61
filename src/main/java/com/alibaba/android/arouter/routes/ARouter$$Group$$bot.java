package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Group "bot" is named by ARouter$$Root$$steamlogin but no @Route class belongs to it.
 */
public class ARouter$$Group$$bot implements IRouteGroup {

  /**
   * Adds nothing, so no path of group bot resolves to a route.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
  }
}
