/*
 * Order result payload; isOrderSuccess treats only state 1 as success.
 */
package com.ks.pay;

import com.ks.base.common.BaseUserInfo;
import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamOrderResult {

    public int state;
    public String msg;
    public BaseUserInfo userInfo;

    public boolean isOrderSuccess(){
        return state == 1;
    }

}
