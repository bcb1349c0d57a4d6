/*
 * Process-wide holder for the current template and task result, created lazily through
 * double-checked locking. A value set by any caller is seen by every later getInstance user until
 * it is replaced.
 */
package com.ks.galberio;

import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;

public class GalbeRioSession {

    private static GalbeRioSession instance;

    /**
     * Both fields start null and are set and read without locking.
     */
    protected DakaCamTemplateEntity template;
    protected SubmitGalbeRioTaskResult taskResult;

    /**
     * 获取实例
     */
    public static GalbeRioSession getInstance() {
        if (instance == null) {
            synchronized (GalbeRioSession.class) {
                if (instance == null) {
                    instance = new GalbeRioSession();
                }
            }
        }
        return instance;
    }

    private GalbeRioSession(){

    }

    /**
     * 设置模板数据
     */
    public void setTemplate(DakaCamTemplateEntity template) {
        this.template = template;
    }

    public DakaCamTemplateEntity getTemplate() {
        return template;
    }

    public SubmitGalbeRioTaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(SubmitGalbeRioTaskResult taskResult) {
        this.taskResult = taskResult;
    }
}
