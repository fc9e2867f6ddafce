/*
 * Settings the ad layer reads. The fields are plain statics so a test can change them. The ad unit
 * and placement ids are plain placeholders: the ad SDK stand-ins fill a slot for any non-empty id
 * and answer "no fill" for an empty one.
 */
package unnamed;

public final class AdConfig {

    /** Writes the layer's log lines (AdLogger). */
    public static boolean logEnabled = false;
    /** When set, no ad is requested or shown. */
    public static boolean adLimit = false;
    /** Ads are requested only in a release set-up. */
    public static boolean adRelease = true;
    /** Shows the "global" ringtone tab. */
    public static boolean globalEnabled = false;

    /** How long (ms) the loading dialog stays before an interstitial is shown; 0 shows none. */
    public static int loadingDialogDuration = 1000;
    /** Least time (ms) between two interstitials. */
    public static int INTERSTITIAL_DELAY = 30 * 1000;
    /** Offset (ms) to INTERSTITIAL_DELAY for an interstitial on back press. */
    public static int BACK_PRESSED = 0;
    /** FailureBackoff's own waits, such as "5s10s30s"; empty uses its default table. */
    public static String backoffWaits = "";

    // AdMob
    public static String bannerPlacement = "adm-banner";
    public static String nativeSmallPlacement = "adm-native-small";
    public static String nativeLargePlacement = "adm-native-large";
    public static String admNativeUnitId = "adm-native";
    // Ad Manager
    public static String dfpBannerUnitId = "dfp-banner";
    public static String dfpNativeUnitId = "dfp-native";
    // Audience Network
    public static String fanBannerPlacementId = "fan-banner";
    public static String fanNativePlacementId = "fan-native";
    public static String fanNativeBannerPlacementId = "fan-native-banner";
    // Unity Ads
    public static String unityGameId = "unity-game";
    public static String unityBannerPlacementId = "unity-banner";

    private AdConfig() {
    }
}
