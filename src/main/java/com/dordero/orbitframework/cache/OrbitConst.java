/*
 * Compile-time constants shared across the app: mostly string keys and literal values, plus two
 * API base addresses, a channel name, an ETag switch and a default size. As static final fields
 * set from constant expressions, their values are inlined into classes that use them, so a change
 * here takes effect only after those classes are recompiled.
 */
package com.dordero.orbitframework.cache;

public class OrbitConst {
    public static final String Base_Api_Pro = "https://api.sample-host.example";
    public static final String Base_Api_Dev = "http://api.sample-host-dev.example";
    public static final String Channel = "in-house";
    public static final String Token = "Token";
    public static final String Login = "login";
    public static final String Start_Flag = "start_flag";
    public static final String Anonymous_Flag = "anonymous_flag";

    /**
     * The strings "true" and "false", for flags that are kept as text rather than as booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String Current_User = "currentUser";
    public static final String Current_Language = "currentLanguage";
    public static final String Groups = "Groups";

    public static final String Environment = "environment";
    /**
     * These two literal values are listed beside the Environment key.
     */
    public static final String Product = "product";
    public static final String Development = "development";
    public static final String Current_Domain = "currentDomain";
    public static final String Current_Host = "currentHost";
    public static final String Second_Domain = "second_Domain";
    public static final String Member_Info = "MemberInfo";
    public static final String Tenant_Info = "TenantInfo";
    public static final String Current_Tenant = "currentTenant";
    public static final String App_Init = "appInit";
    public static final String Protocol = "protocol";

    public static final String DownloadStatus = "DownloadStatus";
    public static final String SkipHint = "SkipHint";
    public static final String ExitParam = "ExitParam";
    public static final String ExitTime = "ExitTime";
    public static final String StartTime = "StartTime";

    public static final String English = "English";
    public static final String Chinese = "Chinese";

    public final static String StatsLogs = "stats_log";
    public final static String ShowCaseLog = "showcaseLog";

    /**
     * A literal boolean constant, so any branch that tests it is fixed when the using code is
     * compiled.
     */
    public static final boolean EnableETag = true;

    public final static String CategoryTree = "CategoryTree";

    public final static String RecentContacts = "recent_contacts";

    public final static String ManifestVersion = "manifest_version";

    public static final String TeamLogin = "teamLogin";

    public static final String DisableProxy = "disableProxy";
    public static final String DisableUA = "disableUA";

    /**
     * 50*1000 is computed in int arithmetic and widened to long, giving 50,000; it uses decimal
     * thousands, not 50 × 1024 = 51,200.
     */
    public static final long DefaultFileSize = 50*1000;
}
