/*
 * Serializable result of the upgrade check; the server fills the update flags, download URL, log
 * and version, while filePath is set locally once the APK is on disk.
 */
package com.ks.upgrade;

import com.syridor.common.NotProguard;

import java.io.Serializable;

@NotProguard
public class DakaCamUpgradeEntity implements Serializable {
    private static final long serialVersionUID = 123456L;

    //是否要更新
    public boolean update;
    //是否强制
    public boolean constraint;
    //下载地址
    public String download_url;
    //版本描述
    public String update_log;
    //新版本号
    public String new_version;


    public String filePath;
}
