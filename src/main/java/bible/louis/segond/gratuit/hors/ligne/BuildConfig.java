package bible.louis.segond.gratuit.hors.ligne;

public final class BuildConfig {
    public static final String APPLICATION_ID = "bible.louis.segond.gratuit.hors.ligne";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "La Sainte Bible Louis Segond gratuite 5.0";
}
