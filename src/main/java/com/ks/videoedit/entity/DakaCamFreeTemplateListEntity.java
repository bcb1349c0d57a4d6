/*
 * Holds the template list plus two permission flags where 0 means allowed.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class DakaCamFreeTemplateListEntity {
    public List<DakaCamFreeTemplateEntity> list; //素材列表
    public int online; //是否可以使用素材库，0：是，1：否
    public int album; //是否可以使用本地相册，0：是，1：否
    /**
     * Only 0 counts as allowed, so 1 or any other value returns false.
     */
    public boolean canUseOnline(){
        return online == 0;
    }
    public boolean canUseAlbum(){
        return album == 0;
    }
}
