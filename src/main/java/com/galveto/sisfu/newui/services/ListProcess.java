/*
 * Requests user, question and log lists through ServiceOperator. Each list call takes an
 * isProgress flag that picks Post when true and PostNotWait when false, with the same path and
 * parameters either way. recordRemove posts to the log clear path and always uses PostNotWait.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class ListProcess {
    public static void userList(Map<String, String> parameters,boolean isProgress,final CallBackWithArgument<JSONObject> callBack){
        if(isProgress){
            ServiceOperator.Post(parameters, NewServiceList.userList, callBack);
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.userList, callBack);
        }
    }

    /**
     * questionList reads the userListQuestion path, which is a sub-route of /userlist.
     */
    public static void questionList(Map<String, String> parameters,boolean isProgress,final CallBackWithArgument<JSONObject> callBack){
        if(isProgress){
            ServiceOperator.Post(parameters, NewServiceList.userListQuestion, callBack);
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.userListQuestion, callBack);
        }
    }

    /**
     * recordList and recordRemove use the log paths logList and logClear.
     */
    public static void recordList(Map<String, String> parameters,boolean isProgress,final CallBackWithArgument<JSONObject> callBack){
        if(isProgress){
            ServiceOperator.Post(parameters, NewServiceList.logList, callBack);
        }else {
            ServiceOperator.PostNotWait(parameters, NewServiceList.logList, callBack);
        }
    }

    public static void recordRemove(Map<String, String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.logClear, callBack);
    }
}
