package jp.co.seltazo.html5app.common;

/** The app's version, as the manifest's versionName gives it. */
public class VersionInfo {

    public static final String version = "1.0.0";
}
