/*
 * Sends settings and notification requests through ServiceOperator. Settings changes, notification
 * removal and read-all always go through PostNotWait; notificationList picks Post when isLoading
 * is true and PostNotWait when false. Some calls wrap callBack in a callback that forwards the
 * JSON result unchanged, and others pass callBack straight through.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class NotificationProcess {
    /**
     * Posts the caller's setting changes to the settings path, not to a notification path.
     */
    public static void applyToChangingSetting(Map<String,String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.settings, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                callBack.Invoke(argument);
            }
        });
    }

    public static void notificationList(Map<String,String> parameters,boolean isLoading,final CallBackWithArgument<JSONObject> callBack){
        // Both branches send the same parameters and path; only the ServiceOperator variant
        // differs.
        if(isLoading){
            ServiceOperator.Post(parameters, NewServiceList.notificationList, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject argument) {
                    callBack.Invoke(argument);
                }
            });
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.notificationList, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject argument) {
                    callBack.Invoke(argument);
                }
            });
        }
    }

    public static void removeNotification(Map<String,String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.notificationRemove, callBack);
    }

    public static void readAllNotification(Map<String,String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.notificationAllRead, callBack);
    }

}
