/*
 * Fills the router's path table for the D30 group with one activity route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;

import java.util.Map;

public class ARouter$$Group$$D30 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the mixed-case path while the stored path is lower-cased, and putting the
    // same key again replaces the earlier entry.
    atlas.put("/D30/MainActivity", RouteMeta.build(RouteType.ACTIVITY, D30EditorActivity.class, "/d30/mainactivity", "d30", null, -1, -2147483648));
  }
}
