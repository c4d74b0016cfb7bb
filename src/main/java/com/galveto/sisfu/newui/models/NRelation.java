/*
 * Models one selectable relation option with an id, icon resource, name and checked flag. It has
 * only the full constructor, so every instance starts with all four values set.
 */
package com.galveto.sisfu.newui.models;

/**
 * Model Of Relation Item
 */
public class NRelation {

    public int id;
    public int resID;
    public String name;
    public boolean isChecked;

    public NRelation(int id, int _resID, String _title, boolean _isChecked) {
        this.id = id;
        resID = _resID;
        name = _title;
        isChecked = _isChecked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResID() {
        return resID;
    }

    public boolean isChecked() {
        return isChecked;
    }

    //*********************************************************************************
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
