/*
 * Registers one route group, keyed "customFace", into a caller-supplied map of group names to
 * group classes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$videoEdit implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Stores the class, not an instance; an existing "customFace" entry gets replaced.
    routes.put("customFace", ARouter$$Group$$customFace.class);
  }
}
