/*
 * Names an image that failed a check and its error code.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamImageFailEntity {
    public String url; //校验失败的图片地址
    public String errCode; //错误类型
}
