package cz.gartelix.ltecellinfo;

/**
 * Keys the app hands to the billing client and to the SDK's API.
 */
public class LicenseKeys {

    /** The store's public key for checking purchases. None is in the source, and none is made. */
    public static final String licenseKey = "";

    /** The app's id at the SDK's API. */
    public static final String appHash = "ltecellinfo";
}
