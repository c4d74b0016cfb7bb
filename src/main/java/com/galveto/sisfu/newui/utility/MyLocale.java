/*
 * Lists the supported languages as constants with short names, each paired with a display name
 * that getLanguage returns.
 */
package com.galveto.sisfu.newui.utility;

public enum MyLocale {
    ar("العربية"),
    tr("Türkçe"),
    en("English"),
    es("Español"),
    de("Deutsch"),
    ru("R\u0443\u0441\u0441\u043a\u0438\u0439"),
    fr("Français"),
    pt("Português"),
    it("Italiano"),
    uk("український");

    private String name;
    private MyLocale(String name) {
        this.name = name;
    }
    public String getLanguage(){
        return name;
    }
}
