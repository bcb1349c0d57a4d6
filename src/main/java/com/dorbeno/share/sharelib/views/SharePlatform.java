/*
 * Share targets, mapped in TemplateShareAction to channel codes 1, 2 and 6.
 */
package com.dorbeno.share.sharelib.views;

public enum SharePlatform {
    WECHAT,
    WECHAT_CIRCLE,
    DOU_YIN
}
