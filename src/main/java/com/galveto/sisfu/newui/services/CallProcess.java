/*
 * Sends call-related requests for a selected user through ServiceOperator, each to its own path
 * from NewServiceList. poke, updateCall and acceptCall go through PostNotWait. callToUser goes
 * through Post and, in its callback, records through OpenTokConfig.whoCall that this side started
 * the call. Each wrapping callback passes the JSON result to the caller's callback unchanged.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class CallProcess {
    // Poke selected user
    public static void poke(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.poke, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                callBack.Invoke(argument);
            }
        });
    }

    // Call to selected user update function
    public static void updateCall(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.updateCall, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                callBack.Invoke(argument);
            }
        });
    }

    // Accept call
    public static void acceptCall(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotWait(parameters, NewServiceList.acceptCall, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                callBack.Invoke(argument);
            }
        });
    }

    // Call to another user
    public static void callToUser(Map<String, String> parameters, String callType,final CallBackWithArgument<JSONObject> callBack){
        // Only the exact, case-sensitive string "video" picks the video path; any other value,
        // such as "voice" or "Video", picks the voice path, and a null callType throws
        // NullPointerException.
        if(callType.equals("video")){
            ServiceOperator.Post(parameters, NewServiceList.callVideo, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject argument) {
                    // whoCall is set only when the response callback runs, and before the caller's
                    // callback, so the caller can already read it there.
                    OpenTokConfig.whoCall = OpenTokConfig.WhoCall.me;
                    callBack.Invoke(argument);
                }
            });
        }else {
            ServiceOperator.Post(parameters, NewServiceList.callVoice, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject argument) {
                    OpenTokConfig.whoCall = OpenTokConfig.WhoCall.me;
                    callBack.Invoke(argument);
                }
            });
        }
    }
}
