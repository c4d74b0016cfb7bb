/*
 * Enums that name the ways a user can log in or register.
 */
package com.galveto.sisfu.newui.utility;

public class NAppParameters {

    public enum LoginType {
        phone,
        email,
        facebook,
        google,
        twitter
    }

    public enum RegisterType {
        phone,
        email

    }
}
