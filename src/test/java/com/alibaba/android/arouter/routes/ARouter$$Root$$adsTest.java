package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Lists the "ad" route group for the tests while ARouter$$Root$$baseModule (which lists it with
 * the login group) is not in the build yet.
 */
public class ARouter$$Root$$adsTest implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("ad", ARouter$$Group$$ad.class);
    }
}
