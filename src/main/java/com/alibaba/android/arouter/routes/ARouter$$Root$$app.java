/*
 * Registers eleven route group names, each mapped to the IRouteGroup class holding that group's
 * routes, so a later lookup by group name can find the class to load; only class references are
 * stored and no group is instantiated.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // A later put under an existing key replaces the class stored there.
    routes.put("common", ARouter$$Group$$common.class);
    routes.put("delivery", ARouter$$Group$$delivery.class);
    routes.put("game", ARouter$$Group$$game.class);
    routes.put("goods", ARouter$$Group$$goods.class);
    routes.put("loading", ARouter$$Group$$loading.class);
    routes.put("my", ARouter$$Group$$my.class);
    routes.put("notification", ARouter$$Group$$notification.class);
    routes.put("person", ARouter$$Group$$person.class);
    routes.put("setting", ARouter$$Group$$setting.class);
    routes.put("test", ARouter$$Group$$test.class);
    routes.put("ui", ARouter$$Group$$ui.class);
  }
}
