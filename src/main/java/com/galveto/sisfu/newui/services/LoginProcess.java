package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.utility.NAppParameters;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login is sent without a token because the user has none yet.
 */
public class LoginProcess {
    // Login request applying by selected service path
    public static void loginUserByLoginType(NAppParameters.Loginype loginype,Map<String, String> parameters, final CallBackWithArgument<JSONObject> calBack){
        // A null type or a type with no branch here sends no request, and the callback is never
        // called.
        if(loginype == NAppParameters.Loginype.phone){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByPhone, calBack);
        }else if(loginype == NAppParameters.Loginype.email){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByMail, calBack);
        }else if(loginype == NAppParameters.Loginype.facebook){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByFacebook, calBack);
        }else if (loginype == NAppParameters.Loginype.google){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByGoogle, calBack);
        }else if (loginype == NAppParameters.Loginype.twitter){
            ServiceOperator.PostNotToken(parameters, NewServiceList.loginByTwitter, calBack);
        }
    }
}
