/*
 * Models one selectable photo or option item: a type, name, id, url, a drawable resource id and a
 * checked flag. Three constructors cover an empty item, an item with only an image and a fully
 * filled item. The getters and the checked setter let callers read and toggle the selection.
 */
package com.galveto.sisfu.newui.models;

/**
 * Model Of Photos Item
 */
public class NPhoto {

    public int type;
    public String name;
    public String id;
    public String url;
    public int resID;
    public boolean isChecked;

    public NPhoto() {
    }
    
    public NPhoto(int resID){
        this.resID = resID;
    }

    //*********************************************************************************
    public NPhoto(int _type, int _resID, String _title, boolean _isChecked) {
        type = _type;
        resID = _resID;
        name = _title;
        isChecked = _isChecked;
    }

    //*********************************************************************************
    public int getResID() {
        return resID;
    }


    public String getName() {
        return name;
    }

    //*********************************************************************************
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    //*********************************************************************************
    public boolean isChecked() {
        return isChecked;
    }
}
