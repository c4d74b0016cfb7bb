/*
 * Maps each user action to one server endpoint from NewServiceList and forwards the caller's
 * parameters and callback to a ServiceOperator posting method; no method here reads or changes the
 * parameters. Registration, verification and password reset pick the phone or mail endpoint from
 * the register type and use PostNotToken. Most other calls use Post, while location and relation
 * changes use PostNotWait and bigbang uses PostNotControl. addLike and relation wrap the callback:
 * the first reduces the reply to its result flag, and the second drops the reply when no callback
 * was given.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.NAppParameters;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

/**
 * Requests about the user: registration, verification, password reset, own profile and the
 * relations to other users. The calls made before there is a token go without it.
 */
public class UserProcess {
    // Register request applying by selected register type
    public static void registerUserByRegisterType(NAppParameters.RegisterType registerType, Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // A register type that is neither phone nor email, null included, matches no branch:
        // nothing is sent and the callback is never invoked.
        if(registerType == NAppParameters.RegisterType.phone){
            ServiceOperator.PostNotToken(parameters, NewServiceList.registerByPhone, callBack);
        }else if(registerType == NAppParameters.RegisterType.email){
            ServiceOperator.PostNotToken(parameters, NewServiceList.registerByMail, callBack);
        }
    }

    public static void verifyRegisterByRegisterType(NAppParameters.RegisterType registerType, Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // Same branching as registration; any other type sends nothing and leaves the callback
        // uncalled.
        if(registerType == NAppParameters.RegisterType.phone){
            ServiceOperator.PostNotToken(parameters, NewServiceList.verifyByPhone, callBack);
        }else if(registerType == NAppParameters.RegisterType.email){
            ServiceOperator.PostNotToken(parameters, NewServiceList.verifyByMail, callBack);
        }
    }

    public static void forgotPasswordByRegisterType(NAppParameters.RegisterType registerType, Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // Phone and email go to their own reset endpoints; any other type does nothing.
        if(registerType == NAppParameters.RegisterType.phone){
            ServiceOperator.PostNotToken(parameters, NewServiceList.forgotPasswordByPhone, callBack);
        }else if(registerType == NAppParameters.RegisterType.email){
            ServiceOperator.PostNotToken(parameters, NewServiceList.forgotPasswordByMail, callBack);
        }
    }

    // Without an id the server answers with the signed-in user's own info
    public static void getUserInfoById(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // Goes the same Post path as the updates; which user comes back depends only on what the
        // parameters hold.
        ServiceOperator.Post(parameters, NewServiceList.userInfo, callBack);
    }

    public static void profileUpdate(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.profileUpdate, callBack);
    }

    public static void questionUpdate(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.updateQuestion, callBack);
    }

    public static void updatePassword(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.updatePassword, callBack);
    }

    public static void updateLocation(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // Unlike the relation calls, the callback is passed straight through with no null guard.
        ServiceOperator.PostNotWait(parameters, NewServiceList.locationUpdate, callBack);
    }

    public static void contact(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.contact, callBack);
    }

    public static void deleteAccount(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.deleteAccount, callBack);
    }

    public static void giftSend(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.Post(parameters, NewServiceList.giftSend, callBack);
    }

    /**
     * The six relation methods differ only in the endpoint they hand to relation; the parameters
     * and callback pass on unchanged.
     */
    public static void addFavorite(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationAddFriend, callBack);
    }

    public static void removeFavorite(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationRemoveFriend, callBack);
    }

    public static void addBlock(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationAddBlock, callBack);
    }

    public static void removeBlock(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationRemoveBlock, callBack);
    }

    public static void addNotifyMe(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationAddNotifyMe, callBack);
    }

    public static void removeNotifyMe(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        relation(parameters, NewServiceList.relationRemoveNotifyMe, callBack);
    }

    // The callback gets the server's "result" flag
    public static void addLike(Map<String, String> parameters, final CallBackWithArgument<Boolean> callBack){
        ServiceOperator.Post(parameters, NewServiceList.relationAddLike, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                // optBoolean gives false when the reply has no result key or holds a value that is
                // not a boolean, and it also reads the text "true" as true. For example,
                // {"result":true} yields true and {} yields false.
                callBack.Invoke(argument.optBoolean("result"));
            }
        });
    }

    // Errors reach the callback too, which shows erroraction and errormsg itself
    public static void bigbang(Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        ServiceOperator.PostNotControl(parameters, NewServiceList.bigbang, callBack);
    }

    // Relation changes are sent without a wait; callers may pass no callback
    private static void relation(Map<String, String> parameters, String serviceAddress, final CallBackWithArgument<JSONObject> callBack){
        // PostNotWait always receives a non-null wrapper, whatever the caller passed.
        ServiceOperator.PostNotWait(parameters, serviceAddress, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject argument) {
                // With a null callBack the reply is received and then discarded.
                if (callBack != null) callBack.Invoke(argument);
            }
        });
    }
}
