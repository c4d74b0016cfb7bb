package com.galveto.sisfu.newui.models;

/**
 * One entry of the list filter menu: the shown name and the key stored in pref "filter_key".
 */
public class FilterListModel {

    private String name;
    private String key;

    /**
     * The key is the value that gets stored; the name is only shown.
     */
    public FilterListModel(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
