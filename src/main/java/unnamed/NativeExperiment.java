/*
 * Native ad mode per Google network: OFF loads plain banner formats in place of native ones,
 * UNIFIED loads unified native ads; a mode that is neither (null) loads app-install and content
 * ads.
 */
package unnamed;

public enum NativeExperiment {
    OFF,
    UNIFIED;

    public static NativeExperiment admMode = UNIFIED;
    public static NativeExperiment dfpMode = UNIFIED;

    public boolean isEnabledForAdm() {
        return this == admMode;
    }

    public boolean isEnabledForDfp() {
        return this == dfpMode;
    }
}
