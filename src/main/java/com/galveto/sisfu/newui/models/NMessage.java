/*
 * Holds one chat message as public fields, plus a numeric id built from a dashed string and a read
 * state from the ReadInfo enum.
 */
package com.galveto.sisfu.newui.models;

import android.support.annotation.NonNull;

import com.galveto.sisfu.newui.utility.AppUtil;

/**
 * Model Of Message Item
 */
public class NMessage {


    // Basic
    public String photoUrl;
    public String userID;
    public String userName;
    public String time;
    public String content;
    public String giftId;
    public String date;
    public String timestamp;
    public long id;
    private long uniqId;
    public String fileSource;

    // optional
    public boolean isGift;
    public ReadInfo readInfo;
    public boolean isSelected;
    public boolean isFile;
    public boolean type;


//===================================================================================== Method

    /**
     * @param initVar three numeric parts separated by "-"
     */
    public void setUniq(@NonNull String initVar) {
        // Joins the first three dash-separated parts and parses them as an int, so "12-34-56"
        // gives 123456. Parts after the third are ignored. Fewer than three parts, non-numeric
        // text or a joined value beyond int range all land in the catch and set uniqId to -1.
        String[] array = initVar.split("-");
        try {
            uniqId = Integer.valueOf(array[0] + array[1] + array[2]);
        } catch (Exception error) {
            uniqId = -1;
            AppUtil.printError(error + "variable => " + initVar);
        }
    }

    public long getUniqId() {
        return uniqId;
    }

    public void setReadInfo(NMessage.ReadInfo readInfo) {
        this.readInfo = readInfo;
    }

//===================================================================================== Enum
    public enum ReadInfo {
        PENDING, READ, UNREAD
    }
}
