/*
 * Fills the route table ARouter hands in with the seven activity routes of the assistant group,
 * each keyed by its own path. Two of them carry typed extras for injection, and every build call
 * ends with the @Route defaults, priority -1 and extras Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.component.steamlogin.tradingassistant.AssistantActivity;
import com.dalbemex.component.steamlogin.tradingassistant.AssistantIndexActivity;
import com.dalbemex.component.steamlogin.tradingassistant.BindAssistantActivity;
import com.dalbemex.component.steamlogin.tradingassistant.DeployAssistantActivity;
import com.dalbemex.component.steamlogin.tradingassistant.DeploySuccessActivity;
import com.dalbemex.component.steamlogin.tradingassistant.QuoteDetailActivity;
import com.dalbemex.component.steamlogin.tradingassistant.UnOpenAssistantActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of group "assistant" (module steamlogin), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$assistant implements IRouteGroup {

  /**
   * Only adds entries: Map.put replaces an earlier route with the same path, so a path registered
   * twice keeps the last destination.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group argument matches the path's first segment, and null params means the activity has
    // no injected extras.
    atlas.put("/assistant/bind", RouteMeta.build(RouteType.ACTIVITY, BindAssistantActivity.class, "/assistant/bind", "assistant", null, -1, Integer.MIN_VALUE));
    atlas.put("/assistant/deploy", RouteMeta.build(RouteType.ACTIVITY, DeployAssistantActivity.class, "/assistant/deploy", "assistant", null, -1, Integer.MIN_VALUE));
    // hasToken is kind 0, a boolean extra.
    atlas.put("/assistant/deploy_success", RouteMeta.build(RouteType.ACTIVITY, DeploySuccessActivity.class, "/assistant/deploy_success", "assistant", new HashMap<String, Integer>() {{ put("hasToken", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/assistant/index", RouteMeta.build(RouteType.ACTIVITY, AssistantIndexActivity.class, "/assistant/index", "assistant", null, -1, Integer.MIN_VALUE));
    // data is kind 11, an object, which injection turns back from text through
    // SerializationService, here the JSON provider registered at /service/json.
    atlas.put("/assistant/quote/detail", RouteMeta.build(RouteType.ACTIVITY, QuoteDetailActivity.class, "/assistant/quote/detail", "assistant", new HashMap<String, Integer>() {{ put("data", 11); }}, -1, Integer.MIN_VALUE));
    atlas.put("/assistant/run", RouteMeta.build(RouteType.ACTIVITY, AssistantActivity.class, "/assistant/run", "assistant", null, -1, Integer.MIN_VALUE));
    atlas.put("/assistant/un_open", RouteMeta.build(RouteType.ACTIVITY, UnOpenAssistantActivity.class, "/assistant/un_open", "assistant", null, -1, Integer.MIN_VALUE));
  }
}
