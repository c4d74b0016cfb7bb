/*
 * Holds one history log entry as public string fields, plus a status whose constants map each kind
 * of event to the icon drawn for it.
 */
package com.galveto.sisfu.newui.models;

import com.galveto.sisfu.R;

/**
 * Model Of History Log Item
 */
public class NRecord {

    // basic
    public RecordStatus recordStatus;
    public String date;
    public String duration;
    public String giftID;
    public String logLine1;
    public String logLine2;
    public String logLine3;
    public String photo;
    public String recordID;
    public String total;
    public String unit;
    public String userID;
    public String username;

    /**
     * Icons follow the medium, not the direction. Call and voice entries both use the microphone
     * icon, both video entries use the camera icon, and both gift entries use the gift icon.
     * getValue returns that resource id.
     */
    public enum RecordStatus {
        incoming_call(R.mipmap.ic_microphone_record),
        outgoing_call(R.mipmap.ic_microphone_record),
        incoming_video(R.mipmap.ic_camera_record),
        outgoing_video(R.mipmap.ic_camera_record),
        incoming_voice(R.mipmap.ic_microphone_record),
        outgoing_voice(R.mipmap.ic_microphone_record),
        incoming_gift(R.mipmap.ic_gift),
        outgoing_gift(R.mipmap.ic_gift),
        flash_message(R.mipmap.ic_hisroty_flash),
        bigbang(R.mipmap.ic_hisroty_bigbang);

        private final int value;

        RecordStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
