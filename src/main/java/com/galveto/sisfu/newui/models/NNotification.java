package com.galveto.sisfu.newui.models;

import com.galveto.sisfu.newui.utility.AppParameters;

/**
 * Plain data for one notification: its user, text and time, optional gift and record ids, a lock
 * state with its message, and a new-item flag.
 */
public class NNotification {
    public AppParameters.RecordStatusType type;
    public String photoUrl;
    public String userID;
    public String userName;
    public String text;
    public String giftID;
    public String recordID;
    public String time;
    public String date;
    public boolean isLocked;
    public String lockedMessage;
    public boolean isNew;
}
