/*
 * Feedback flag holder: only a show value of 1 counts as shown.
 */
package com.ks.app.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class MainFeedbackEntity {
    public int show;
    public boolean isShow(){
        return show == 1;
    }
}
