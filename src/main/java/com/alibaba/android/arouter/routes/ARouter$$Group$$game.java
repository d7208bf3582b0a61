package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.game.OpenGameActivity;

import java.util.Map;

/**
 * Routes of group "game" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$game implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path's first segment, game, must equal the group argument, or the root index never loads
    // this class.
    atlas.put("/game/index", RouteMeta.build(RouteType.ACTIVITY, OpenGameActivity.class, "/game/index", "game", null, -1, Integer.MIN_VALUE));
  }
}
