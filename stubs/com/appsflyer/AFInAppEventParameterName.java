// Stand-in for AppsFlyer's (ad attribution service) in-app event parameter names.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String LEVEL = "af_level";
    public static final String PARAM_1 = "af_param_1";
    public static final String PARAM_2 = "af_param_2";
    public static final String CONTENT_ID = "af_content_id";
    public static final String REVENUE = "af_revenue";
}
