/*
 * Copies the three routing extras from the launching Intent into a TopicListActivity's public
 * fields when inject is called.
 */
package com.ks.galberio.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TopicListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TopicListActivity substitute = (TopicListActivity)target;
    // Int extras fall back to the field's current value; the title has no fallback, so a missing
    // extra sets it to null.
    substitute.specialId = substitute.getIntent().getIntExtra("specialId", substitute.specialId);
    substitute.specialTitle = substitute.getIntent().getStringExtra("specialTitle");
    substitute.specialType = substitute.getIntent().getIntExtra("specialType", substitute.specialType);
  }
}
