package tech.velreto.tpdirect;

public final class BuildConfig {
    /**
     * SDKLog writes only while this is true.
     */
    public static final boolean isShowLog = false;
}
