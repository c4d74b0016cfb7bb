/*
 * Holds process-wide static fields for OpenTok video calls: the API key, plus the current call's
 * key, session, token, the other user's id, name and photo, and call status counters. Any class
 * can read or write them directly.
 */
package com.galveto.sisfu.newui.utility;

/**
 * Opentok ayarları class halinde burda duruyor.
 * */
public class OpenTokConfig {

    /**
     * Uygulamaya özel apikey
     **/
    public static final String API_KEY = "YOUR_OPENTOK_API_KEY";
    public static String CALL_KEY = "";
    public static String SESSION_ID = "";
    public static String TOKEN = "";
    public static String otherUserId = "";
    public static String otherUsername = "";
    public static String otherUserPhoto = "";
    public static boolean SUBSCRIBE_TO_SELF = false;
    public static int newUser = 0;
    public static boolean fromPush = false;
    public static String stratus = "";
    public static int lid = 0;
    /**
     * Marks which side started the call: no call, this user, or the other user.
     */
    public enum WhoCall { none, me, other }
    public static int pingCallStatus = 0;
    public static int waitingCallStatus = 0;
    /**
     * Starts as none, before any call is placed.
     */
    public static WhoCall whoCall = WhoCall.none;
}
