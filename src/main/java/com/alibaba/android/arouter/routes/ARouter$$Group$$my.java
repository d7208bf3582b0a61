package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.game.MyGameActivity;
import com.dalbemex.zbt.ui.game.MyGameDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of group "my" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$my implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/my/game", RouteMeta.build(RouteType.ACTIVITY, MyGameActivity.class, "/my/game", "my", null, -1, Integer.MIN_VALUE));
    // All three extras are ordinal 8, String, so gameLevel too must be passed with withString, not
    // as a number.
    atlas.put("/my/game_detail", RouteMeta.build(RouteType.ACTIVITY, MyGameDetailActivity.class, "/my/game_detail", "my", new HashMap<String, Integer>() {{ put("url", 8); put("gameLevel", 8); put("gameName", 8); }}, -1, Integer.MIN_VALUE));
  }
}
