/*
 * Requests payment lists, subscription info and purchases through ServiceOperator.Post; only
 * paymentPurchase sends parameters, and the other two send null.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class SubscribeProcess {
    public static void paymentList(boolean isSubscribeByIAP, final CallBackWithArgument<JSONObject> callBack){
        // The subscription list is the default; when isSubscribeByIAP is true, the credit list
        // path replaces it before the single Post.
        String path = NewServiceList.paymentSubscribe;
        if (isSubscribeByIAP) path = NewServiceList.paymentCredit;
        ServiceOperator.Post(null, path, callBack);
    }

    public static void subscriptionInfo(final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(null, NewServiceList.subscribeInfo, callBack);
    }

    public static void paymentPurchase(Map<String,String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.paymentPurchase, callBack);
    }
}
