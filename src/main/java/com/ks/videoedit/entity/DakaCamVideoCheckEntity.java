/*
 * Reply to a video check: a state, a message and a custom template id.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamVideoCheckEntity {
    public int state;
    public String msg;
    public int customTemplateId;
}
