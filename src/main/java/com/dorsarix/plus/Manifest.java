/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package com.dorsarix.plus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="smileys.whatsapp.stickers.msn.permission.C2D_MESSAGE";
    }
}
