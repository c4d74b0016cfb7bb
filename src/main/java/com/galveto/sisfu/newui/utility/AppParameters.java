package com.galveto.sisfu.newui.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application constants and values shared between screens and the push handler.
 */
public class AppParameters {
    /**
     * Base address of the backend; the system property sisfu.backend.url points it elsewhere.
     */
    public static final String APP_NEW_SERVICE_TAG = System.getProperty("sisfu.backend.url", "http://localhost:8099");
    public static final String PurchaseBase64EncodedPublicKey = "";

    public static String PushFromUserID;
    public static String defaultCountryCode;
    public static int PushId = 0;
    public static boolean IsNotify;
    public static Map<String, List<Integer>> PushControl = new HashMap<String, List<Integer>>();
    public static String ServiceSpecialMessageId;
    public static String ServiceSpecialMessage;

    /**
     * Sent by name as the action of a call update.
     */
    public enum CallActionTypes {
        /**
         * The server gets these names, so renaming a constant changes what is sent.
         */
        waiting,
        subscribed,
        ping,
        sendText,
        noReply,
        maxTimeout,
        reject,
        callerCancelled,
        callClosed,
        streamDestroyed
    }

    /**
     * Notification kinds, matched by name with the type the server sends.
     */
    public enum RecordStatusType {
        /**
         * Matched by name, so a constant must keep the server's spelling exactly.
         */
        like,
        qlike,
        visitor,
        message,
        gift,
        missedcall,
        givemeacall,
        available
    }
}
