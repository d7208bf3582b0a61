package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.dalbemex.component.steamlogin.JsonServiceImpl;

import java.util.Map;

/**
 * Providers of this module, keyed by the service interface each implements, so that
 * ARouter.getInstance().navigation(SerializationService.class) finds the Gson service.
 */
public class ARouter$$Providers$$steamlogin implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the interface's full class name, the one navigation(Class) looks up. The
    // RouteMeta repeats the /service/json route.
    providers.put("com.alibaba.android.arouter.facade.service.SerializationService", RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl.class, "/service/json", "service", null, -1, Integer.MIN_VALUE));
  }
}
