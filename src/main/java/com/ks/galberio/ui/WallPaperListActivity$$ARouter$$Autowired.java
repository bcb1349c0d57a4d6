/*
 * Fills WallPaperListActivity's three routed fields from its intent extras; the two int fields
 * fall back to their current values when the extra is missing.
 */
package com.ks.galberio.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WallPaperListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WallPaperListActivity substitute = (WallPaperListActivity)target;
    substitute.specialId = substitute.getIntent().getIntExtra("specialId", substitute.specialId);
    // getStringExtra gives null when the extra is absent, so specialTitle is overwritten with null
    // in that case.
    substitute.specialTitle = substitute.getIntent().getStringExtra("specialTitle");
    substitute.specialType = substitute.getIntent().getIntExtra("specialType", substitute.specialType);
  }
}
