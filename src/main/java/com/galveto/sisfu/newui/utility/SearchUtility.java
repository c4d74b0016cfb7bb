/*
 * Maps each sort order for search results to the string key it is sent under, and maps a key back
 * to its sort order.
 */
package com.galveto.sisfu.newui.utility;

/**
 * arama sonuçlarını sıralamaya yarayan enum classdır.
 */
public class SearchUtility {
    public static enum SorterType {
        NEW("sortNew"),
        DISTANCE("sortDistance"),
        RANDOM("sortRand");

        /**
         * The string sent for this sort order, for example sortNew for NEW.
         */
        private String key;

        private SorterType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Any key other than the NEW or DISTANCE key, unknown ones included, maps to RANDOM. A
         * null key throws a NullPointerException from equals.
         */
        public static SorterType convertToSorterKey(String key) {
            return key.equals(SearchUtility.SorterType.NEW.getKey()) ? SearchUtility.SorterType.NEW :
                    key.equals(SearchUtility.SorterType.DISTANCE.getKey()) ? SearchUtility.SorterType.DISTANCE :
                            SearchUtility.SorterType.RANDOM;
        }
    }
}
