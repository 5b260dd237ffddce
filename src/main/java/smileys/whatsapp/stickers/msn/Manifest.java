/*
 * Exposes one constant, the full permission name string C2D_MESSAGE, prefixed with this package.
 */
package smileys.whatsapp.stickers.msn;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "smileys.whatsapp.stickers.msn.permission.C2D_MESSAGE";
    }
}
