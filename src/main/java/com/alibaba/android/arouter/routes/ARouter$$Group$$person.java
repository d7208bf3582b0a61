package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalbemex.zbt.ui.my.TaskCenterActivity;

import java.util.Map;

/**
 * Routes of group "person" (module app), as the annotation processor writes them from the @Route
 * classes; a params map holds each @Autowired extra with its TypeKind ordinal.
 */
public class ARouter$$Group$$person implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group is person although the activity's package is ui.my. The path's first segment is
    // what decides.
    atlas.put("/person/task_center", RouteMeta.build(RouteType.ACTIVITY, TaskCenterActivity.class, "/person/task_center", "person", null, -1, Integer.MIN_VALUE));
  }
}
