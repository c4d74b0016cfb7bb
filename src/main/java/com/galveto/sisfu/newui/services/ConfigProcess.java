/*
 * Fetches app configuration and info pages through ServiceOperator, and sends no parameters in any
 * request.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import org.json.JSONObject;

public class ConfigProcess {
    public static void init(CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotControlNotToken(null, NewServiceList.init,callBack);
    }

    public static void variables(CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotControlNotToken(null, NewServiceList.variables,callBack);
    }

    public static void faq(CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotToken(null,NewServiceList.faq,callBack);
    }

    public static void termOfUseAndPrivacy(String url,CallBackWithArgument<JSONObject> callBack){
        // The caller supplies the full path, so any endpoint can be requested here through the
        // PostNotToken variant.
        ServiceOperator.PostNotToken(null,url,callBack);
    }

    public static void getMessageCount(CallBackWithArgument<JSONObject> callBack){
        // Posts to the same init path as init, but through PostNotWait instead of
        // PostNotControlNotToken.
        ServiceOperator.PostNotWait(null,NewServiceList.init,callBack);
    }
}
