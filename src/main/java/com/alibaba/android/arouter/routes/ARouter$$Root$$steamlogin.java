/*
 * Adds six route group names to the map the caller passes in, each mapped to the IRouteGroup class
 * holding that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$steamlogin implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key is a group name, and putting a name again replaces its class.
    routes.put("assistant", ARouter$$Group$$assistant.class);
    routes.put("bot", ARouter$$Group$$bot.class);
    routes.put("fragment", ARouter$$Group$$fragment.class);
    routes.put("replace", ARouter$$Group$$replace.class);
    routes.put("service", ARouter$$Group$$service.class);
    routes.put("steam", ARouter$$Group$$steam.class);
  }
}
