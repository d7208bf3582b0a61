package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.component.steamlogin.tradingassistant.QuoteReceiveFragment;

import java.util.Map;

/**
 * Routes of group "fragment" (module steamlogin), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$fragment implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A FRAGMENT route: navigation() returns a new QuoteReceiveFragment instance rather than
    // starting an activity.
    atlas.put("/fragment/quote", RouteMeta.build(RouteType.FRAGMENT, QuoteReceiveFragment.class, "/fragment/quote", "fragment", null, -1, Integer.MIN_VALUE));
  }
}
