/*
 * Holds the request paths that the service classes post to, plus two enums of status and
 * notification kinds. Each path is built by appending a fixed route to
 * AppParameters.APP_NEW_SERVICE_TAG. The paths are public static but not final: each is computed
 * once when the class initializes, from the tag's value at that moment, and any later assignment
 * to one changes it for every caller. For example, init is the tag followed by
 * "/service/initiate".
 */
package com.galveto.sisfu.newui.services;

import com.galveto.sisfu.newui.utility.AppParameters;

public class NewServiceList {
    /**
     * The constant names are lower-case with underscores, so name() returns them in that form, for
     * example is_listed.
     */
    public enum UserStatusType{
        is_listed,
        message,
        mobile_video,
        mobile_voice
    }

    /**
     * Seven notification kinds, starting with notification_all; declaration order sets each
     * constant's ordinal, so inserting one shifts the ordinals after it.
     */
    public enum NotificationType{
        notification_all,
        notification_like,
        notification_qlike,
        notification_missedcall,
        notification_gift,
        notification_message,
        notification_horoscope
    }

    /**
     * init feeds both ConfigProcess.init and ConfigProcess.getMessageCount; variables is read by
     * ConfigProcess.variables.
     */
    public static String init = AppParameters.APP_NEW_SERVICE_TAG + "/service/initiate";
    public static String variables = AppParameters.APP_NEW_SERVICE_TAG + "/service/variables";
    /**
     * Register and verify paths come in phone and email pairs under /register and /verify.
     */
    public static String registerByPhone = AppParameters.APP_NEW_SERVICE_TAG + "/register/phone";
    public static String registerByMail = AppParameters.APP_NEW_SERVICE_TAG + "/register/email";
    public static String verifyByPhone = AppParameters.APP_NEW_SERVICE_TAG + "/verify/phone";
    public static String verifyByMail = AppParameters.APP_NEW_SERVICE_TAG + "/verify/email";
    /**
     * One login path for each branch in LoginProcess.loginUserByLoginType: phone, email, facebook,
     * google and twitter.
     */
    public static String loginByPhone = AppParameters.APP_NEW_SERVICE_TAG + "/login/phone";
    public static String loginByMail = AppParameters.APP_NEW_SERVICE_TAG + "/login/email";
    public static String loginByFacebook = AppParameters.APP_NEW_SERVICE_TAG + "/login/facebook";
    public static String loginByGoogle = AppParameters.APP_NEW_SERVICE_TAG + "/login/google";
    public static String loginByTwitter = AppParameters.APP_NEW_SERVICE_TAG + "/login/twitter";
    public static String forgotPasswordByMail = AppParameters.APP_NEW_SERVICE_TAG + "/forgotpassword/email";
    public static String forgotPasswordByPhone = AppParameters.APP_NEW_SERVICE_TAG + "/forgotpassword/phone";
    /**
     * userList and userListQuestion back ListProcess.userList and questionList; the question list
     * is a sub-route of /userlist.
     */
    public static String userList = AppParameters.APP_NEW_SERVICE_TAG + "/userlist";
    public static String userListQuestion = AppParameters.APP_NEW_SERVICE_TAG + "/userlist/question";
    public static String userInfo = AppParameters.APP_NEW_SERVICE_TAG + "/userinfo";
    public static String locationUpdate = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/location";
    public static String settings = AppParameters.APP_NEW_SERVICE_TAG + "/settings";
    /**
     * logList and logClear back ListProcess.recordList and recordRemove.
     */
    public static String logList = AppParameters.APP_NEW_SERVICE_TAG + "/log/list";
    public static String logClear = AppParameters.APP_NEW_SERVICE_TAG + "/log/clear";
    /**
     * Notification paths used by NotificationProcess; read-all and delete both sit under
     * /notification/update.
     */
    public static String notificationList = AppParameters.APP_NEW_SERVICE_TAG + "/notification/list";
    public static String notificationAllRead = AppParameters.APP_NEW_SERVICE_TAG + "/notification/update/read";
    public static String notificationRemove = AppParameters.APP_NEW_SERVICE_TAG + "/notification/update/delete";
    /**
     * Relation paths pair an add route with a remove route for friend, block and available, while
     * like and question like have only an add route.
     */
    public static String relationAddFriend = AppParameters.APP_NEW_SERVICE_TAG + "/relation/addFriend";
    public static String relationRemoveFriend = AppParameters.APP_NEW_SERVICE_TAG + "/relation/removeFriend";
    public static String relationAddBlock = AppParameters.APP_NEW_SERVICE_TAG + "/relation/addBlock";
    public static String relationRemoveBlock = AppParameters.APP_NEW_SERVICE_TAG + "/relation/removeBlock";
    public static String relationAddNotifyMe = AppParameters.APP_NEW_SERVICE_TAG + "/relation/addAvailable";
    public static String relationRemoveNotifyMe = AppParameters.APP_NEW_SERVICE_TAG + "/relation/removeAvailable";
    public static String relationAddLike = AppParameters.APP_NEW_SERVICE_TAG + "/relation/addLike";
    public static String relationAddLikeQuestion = AppParameters.APP_NEW_SERVICE_TAG + "/relation/addQuestionLike";
    /**
     * Call paths used by CallProcess; callVideo and callVoice are the two routes that callToUser
     * picks between by its callType.
     */
    public static String poke = AppParameters.APP_NEW_SERVICE_TAG + "/call/poke";
    public static String updateCall = AppParameters.APP_NEW_SERVICE_TAG + "/call/update";
    public static String acceptCall = AppParameters.APP_NEW_SERVICE_TAG + "/call/accept";
    public static String callVideo = AppParameters.APP_NEW_SERVICE_TAG + "/call/initiate/video";
    public static String callVoice = AppParameters.APP_NEW_SERVICE_TAG + "/call/initiate/voice";
    /**
     * SubscribeProcess.paymentList uses paymentCredit when isSubscribeByIAP is true and
     * paymentSubscribe otherwise.
     */
    public static String paymentCredit = AppParameters.APP_NEW_SERVICE_TAG + "/payment/list/credit";
    public static String paymentSubscribe = AppParameters.APP_NEW_SERVICE_TAG + "/payment/list/subscription";
    public static String subscribeInfo = AppParameters.APP_NEW_SERVICE_TAG + "/payment/info/subscription";
    public static String profilePhotoUpload = AppParameters.APP_NEW_SERVICE_TAG + "/profile/upload/photo";
    public static String albumePhotoUpload = AppParameters.APP_NEW_SERVICE_TAG + "/profile/upload/album";
    /**
     * Message paths used by MessageProcess.sendMessage, messageList, messageSessionList and
     * removeSession, in that order.
     */
    public static String sendMessage = AppParameters.APP_NEW_SERVICE_TAG + "/message/send";
    public static String messageList = AppParameters.APP_NEW_SERVICE_TAG + "/message/get/messagelist";
    public static String sessionList = AppParameters.APP_NEW_SERVICE_TAG + "/message/get/sessionlist";
    public static String removeMessageSession = AppParameters.APP_NEW_SERVICE_TAG + "/message/remove";
    public static String profileUpdate = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/info";
    public static String giftSend = AppParameters.APP_NEW_SERVICE_TAG + "/gift/send";
    public static String termsOfUse = AppParameters.APP_NEW_SERVICE_TAG + "/service/info/terms";
    /**
     * faq is posted by ConfigProcess.faq; termsOfUse and privacy are whole paths that can be
     * handed to ConfigProcess.termOfUseAndPrivacy.
     */
    public static String faq = AppParameters.APP_NEW_SERVICE_TAG + "/service/info/faq";
    public static String privacy = AppParameters.APP_NEW_SERVICE_TAG + "/service/info/privacy";
    /**
     * updatePhoto is the path that PhotoProcess.updatePhoto posts to.
     */
    public static String updatePhoto = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/photo";
    public static String updatePassword = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/password";
    public static String updateQuestion = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/question";
    public static String contact = AppParameters.APP_NEW_SERVICE_TAG + "/contact/send";
    public static String deleteAccount = AppParameters.APP_NEW_SERVICE_TAG + "/profile/update/cancellation";
    /**
     * paymentPurchase backs SubscribeProcess.paymentPurchase.
     */
    public static String paymentPurchase = AppParameters.APP_NEW_SERVICE_TAG + "/payment/purchase";
    public static String logout = AppParameters.APP_NEW_SERVICE_TAG + "/logout";
    public static String incomeInfo = AppParameters.APP_NEW_SERVICE_TAG + "/incomeInfo";
    public static String bonusPop = AppParameters.APP_NEW_SERVICE_TAG + "/bonusPop/talker";
    public static String withdraw = AppParameters.APP_NEW_SERVICE_TAG + "/withdraw";
    public static String bigbang = AppParameters.APP_NEW_SERVICE_TAG + "/profile/makebigbang";
    /**
     * flash and revoke back MessageProcess.flash and revoke.
     */
    public static String flash = AppParameters.APP_NEW_SERVICE_TAG + "/message/makeflash";
    public static String revoke = AppParameters.APP_NEW_SERVICE_TAG + "/message/revoke";

}
