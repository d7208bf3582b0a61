package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.deliveryhandle.DeliveryHandleActivity;
import com.dalbemex.zbt.ui.deliveryhandle.HistoryQuoteActivity;
import com.dalbemex.zbt.ui.deliveryhandle.QuoteHandleActivity;

import java.util.Map;

/**
 * Routes of group "delivery" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$delivery implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Priority -1 and extras Integer.MIN_VALUE are the @Route defaults, left unset here.
    atlas.put("/delivery/handle", RouteMeta.build(RouteType.ACTIVITY, DeliveryHandleActivity.class, "/delivery/handle", "delivery", null, -1, Integer.MIN_VALUE));
    atlas.put("/delivery/history_quote", RouteMeta.build(RouteType.ACTIVITY, HistoryQuoteActivity.class, "/delivery/history_quote", "delivery", null, -1, Integer.MIN_VALUE));
    atlas.put("/delivery/quote_handle", RouteMeta.build(RouteType.ACTIVITY, QuoteHandleActivity.class, "/delivery/quote_handle", "delivery", null, -1, Integer.MIN_VALUE));
  }
}
