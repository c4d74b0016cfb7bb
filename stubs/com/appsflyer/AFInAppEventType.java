// Stand-in for com.appsflyer.AFInAppEventType (AppsFlyer attribution SDK): event names.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
