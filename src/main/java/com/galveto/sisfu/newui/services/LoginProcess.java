/*
 * Sends a login request to the path chosen by the login type, always through PostNotToken with the
 * caller's parameters and callback.
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.NAppParameters;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

public class LoginProcess {
    // Login request applying by selected service path
    public static void loginUserByLoginType(NAppParameters.LoginType loginType,Map<String, String> parameters, final CallBackWithArgument<JSONObject> callBack){
        // Phone, email, facebook, google and twitter each map to one path. Any other LoginType
        // value, or null, matches no branch, so nothing is sent and callBack is never invoked.
        // Comparing with == is enough for enum constants.
        if(loginType == NAppParameters.LoginType.phone){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByPhone, callBack);
        }else if(loginType == NAppParameters.LoginType.email){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByMail, callBack);
        }else if(loginType == NAppParameters.LoginType.facebook){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByFacebook, callBack);
        }else if (loginType == NAppParameters.LoginType.google){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByGoogle, callBack);
        }else if (loginType == NAppParameters.LoginType.twitter){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByTwitter, callBack);
        }
    }
}
