package mbk.yap.pclocks4a;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
