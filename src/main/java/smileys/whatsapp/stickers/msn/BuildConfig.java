package smileys.whatsapp.stickers.msn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
