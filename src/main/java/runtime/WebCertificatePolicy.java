/*
 * Holds the app-wide self-signed certificate setting in one static field, which setAllowedCerts
 * sets; 1 and 2 name the two accepting levels.
 */
package runtime;

/**
 * Which self-signed certificates the app's web views accept (AllowSelfSignedCerts): 0 none.
 */
public final class WebCertificatePolicy {
    public static final int ALLOW_BUNDLED = 1;
    public static final int ALLOW_ALL = 2;
    private static int allowedCerts = 0;

    public static void setAllowedCerts(int allowed) {
        allowedCerts = allowed;
    }
}
