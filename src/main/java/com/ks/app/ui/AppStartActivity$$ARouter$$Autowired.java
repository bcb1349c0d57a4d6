/*
 * ARouter injector for AppStartActivity: inject casts the target and copies the intent's "uri"
 * string extra into targetUri.
 */
package com.ks.app.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppStartActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if inject receives anything other than an
    // AppStartActivity.
    AppStartActivity substitute = (AppStartActivity)target;
    substitute.targetUri = substitute.getIntent().getStringExtra("uri");
  }
}
