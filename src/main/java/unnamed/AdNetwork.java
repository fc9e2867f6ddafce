/*
 * The ad networks the layer mediates between. NONE stands for "no network", for example in error
 * reports that no network produced.
 */
package unnamed;

public enum AdNetwork {
    ADM("AdMob"),
    DFP("Ad Manager"),
    FAN("Audience Network"),
    MAD("MAD"),
    UNITY("Unity Ads"),
    NONE("None");

    private final String displayName;

    AdNetwork(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null and NONE are not networks that can load anything.
     */
    public static boolean isAvailable(AdNetwork network) {
        return network != null && network != NONE;
    }
}
