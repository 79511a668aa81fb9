package app.util;

public abstract class BuildConfig {

    private static final BuildType buildType = BuildType.Production;

    public static BuildType getBuildType() {
        return buildType;
    }

    public enum BuildType {
        Production,
        Debug
    }
}
