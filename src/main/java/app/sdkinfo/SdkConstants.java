package app.sdkinfo;

// Client Constants
public final class SdkConstants {

    // Empty Constants Value
    public static final String emptyValue = "";

    // Build Tag
    public static final String buildTag = "c619a9f-clean";

    // Version Name
    public static final String versionName = "15.8.02";

    // Sdk Version
    public static final String sdkVersion = "15.8.02";

    // Api Level
    public static final int apiLevel = 1;

    // Utdid Placeholder
    public static final String utdidPlaceholder = "noUtdid";

    // Legacy Package Name
    @Deprecated
    public static final String legacyPackageName = "com.alipay.sdk";

    // Debug Flag
    public static final boolean debugEnabled = false;

    // Package Name
    public static final String packageName = "com.alipay.sdk";

    // Build Type
    public static final String buildType = "release";
}
