/*
 * Serializable user profile made of basic identity fields and optional profile text with an album.
 * It also carries flags for the viewer's relation to the user and three live statuses for
 * presence, camera and microphone.
 */
package com.galveto.sisfu.newui.models;

import java.io.Serializable;
import java.util.List;

/**
 * Model Of User Item
 */
public class NUser implements Serializable{

    // basic
    public String age;
    public String gender;
    public String location;
    public String name;
    public String photoUrl;
    public String zodiacID;
    public String id;



    // optional
    public String content;
    public String contentHeader;
    public String question;
    public List<String> album;
    public boolean isBlocked;
    public boolean isFavorite;
    public boolean isBigbang;
    public boolean isMessageOpen;
    public boolean isLikeQuestion;
    public boolean isActiveQuestion;
    public boolean isNotifyMe;
    public boolean isLike;
    public LiveStatus liveStatus;
    public LiveStatus cameraStatus;
    public LiveStatus microphoneStatus;


//===================================================================================== Enum
    public enum LiveStatus {

        online(1), offline(0) ,busy(2);

        private final int value;

        LiveStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


        /**
         * Maps a stored number back to a status by scanning the constants, so 2 gives busy. A
         * number with no match, such as 5, falls back to offline instead of failing.
         */
        public static LiveStatus getLiveStatus(int value) {

            for (LiveStatus liveStatus : LiveStatus.values())
                if(liveStatus.getValue() == value)
                    return liveStatus;

            return offline;
        }
    }
}
