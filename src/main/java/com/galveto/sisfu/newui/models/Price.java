package com.galveto.sisfu.newui.models;

import java.io.Serializable;

/**
 * Serializable pair of strings holding one price entry's key and value.
 */
public class Price implements Serializable {
    public String key;
    public String value;
}
