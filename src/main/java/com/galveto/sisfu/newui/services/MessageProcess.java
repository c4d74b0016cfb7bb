/*
 * Sends message and session requests through ServiceOperator, each bound to a NewServiceList path.
 * The list calls pick Post when isProgress is true and PostNotWait otherwise; the other calls each
 * always use one fixed variant.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class MessageProcess {
    public static void messageSessionList(Map<String, String> parameters,boolean isProgress, final CallBackWithArgument<JSONObject> callBack){
        if(isProgress){
            ServiceOperator.Post(parameters, NewServiceList.sessionList, callBack);
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.sessionList, callBack);
        }
    }

    public static void removeSession(Map<String, String> parameters,final CallBackWithArgument<JSONObject> callBack){
        // Session removal takes no isProgress choice and always goes through PostNotWait.
        ServiceOperator.PostNotWait(parameters, NewServiceList.removeMessageSession, callBack);
    }

    public static void messageList(Map<String, String> parameters,boolean isProgress, final CallBackWithArgument<JSONObject> callBack){
        if(isProgress){
            ServiceOperator.Post(parameters, NewServiceList.messageList, callBack);
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.messageList, callBack);
        }
    }

    public static void sendMessage(Map<String,String> parameters,final CallBackWithArgument<JSONObject> callBack){
        // Sending a message uses PostNotControlNotWait, which no other call in this class uses.
        ServiceOperator.PostNotControlNotWait(parameters, NewServiceList.sendMessage, callBack);
    }

    public static void flash(Map<String, String> parameters,final CallBackWithArgument<JSONObject> callBack){
        // flash and revoke both use PostNotControl and post the caller's parameters to their own
        // paths under /message.
        ServiceOperator.PostNotControl(parameters, NewServiceList.flash, callBack);
    }

    public static void revoke(Map<String, String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotControl(parameters, NewServiceList.revoke, callBack);
    }
}
