package ir.syrelor;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
