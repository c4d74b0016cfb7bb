package com.galveto.sisfu.newui.models;

import java.io.Serializable;

/**
 * Serializable summary of one conversation: the other user's id, name and photo, the last content
 * and date, and several state flags.
 */
public class NMessageSession implements Serializable{

    public long id;
    public String userID;
    public String photoUrl;
    public String userName;
    public String content;
    public String date;
    public boolean type;
    public boolean isFlash;
    public boolean isNew;
    public boolean canAttach;
    public String userQuestion;

}
