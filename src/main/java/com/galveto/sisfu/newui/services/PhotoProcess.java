/*
 * Posts photo update parameters to the updatePhoto path through ServiceOperator.Post and hands the
 * JSON reply to the caller's callback.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class PhotoProcess {
    public static void updatePhoto(Map<String,String> parameters,final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.updatePhoto, callBack);
    }
}
