package com.galveto.sisfu.newui.utility;

import com.galveto.sisfu.newui.NLogActivity;

/**
 * Shared references between screens.
 */
public class Constants {
    /**
     * The open log screen, which receives the errors the app logs; null when none is open.
     */
    public static NLogActivity logActivity;
}
