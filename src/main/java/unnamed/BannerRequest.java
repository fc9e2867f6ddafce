/*
 * Describes a banner request as per-network size choices: one size enum per ad network, plus a
 * Builder that both holds the sizes and is the Config the request wraps. getConfig and
 * getBannerConfig hand that Builder back, so loaders read the sizes and the network list from the
 * same object.
 */
package unnamed;

public final class BannerRequest extends AdConfigWrapper {

    public enum DfpSize {
        BANNER(320, 50, "320x50"),
        MEDIUM_RECTANGLE(300, 250, "300x250"),
        LARGE_BANNER(320, 100, "320x100"),
        SMART_BANNER(-1, -2, "smart_banner"),
        NATIVE_STYLE(-3, -4, "fluid"),
        NATIVE_LARGE(-1, 400, "large"),
        NATIVE_MEDIUM(-1, 150, "medium"),
        NATIVE_SMALL(-1, 100, "small");

        DfpSize(int width, int height, String name) {}
    }

    public enum AdmSize {
        FLUID(-3, -4, "fluid"),
        MEDIUM_RECTANGLE(300, 250, "300x250"),
        LARGE_BANNER(320, 100, "320x100"),
        SMART_BANNER(-1, -2, "smart_banner"),
        NATIVE_LARGE(-1, 400, "large"),
        NATIVE_MEDIUM(-1, 150, "medium"),
        NATIVE_SMALL(-1, 100, "small");

        AdmSize(int width, int height, String name) {}
    }

    public enum FanSize {
        BANNER_HEIGHT_50(320, 50, "320x50"),
        BANNER_HEIGHT_90(320, 90, "320x90"),
        RECTANGLE_HEIGHT_250(300, 250, "300x250"),
        NATIVE_LARGE(-1, 400, "large"),
        NATIVE_MEDIUM(-1, 150, "medium"),
        NATIVE_SMALL(-1, 100, "small");

        FanSize(int width, int height, String name) {}
    }

    public enum MadSize {
        BANNER(320, 50, "320x50"),
        NATIVE_LARGE(-1, 400, "large"),
        NATIVE_BANNER(-1, 150, "medium");

        MadSize(int width, int height, String name) {}
    }

    public enum UnitySize {
        BANNER(320, 50, "320x50"),
        NATIVE_LARGE(-1, 400, "large"),
        NATIVE_BANNER(-1, 150, "medium");

        UnitySize(int width, int height, String name) {}
    }

    /**
     * Returns the same Builder as getBannerConfig, so callers using the base type still see the
     * sizes. A wrapped Config that is not a Builder gives a new default Builder instead.
     */
    @Override
    public AdConfigWrapper.Config getConfig() {
        return getBannerConfig();
    }

    private BannerRequest(Config config) {
        super(config);
    }

    /**
     * Downcasts the wrapped Config when it is a Builder, which holds for every request made by
     * build(), since the constructor is private.
     */
    public Builder getBannerConfig() {
        Config config = super.getConfig();
        // Any other config yields a fresh Builder with default sizes and no listener, networks or
        // tracker.
        return (config instanceof Builder) ? (Builder) config : new Builder();
    }

    /**
     * Holds the chosen size for each network and inherits the listener, network list and tracker
     * fields from Config; each setter returns the Builder for chaining.
     */
    public static class Builder extends Config {

        private AdmSize admSize;
        private DfpSize dfpSize;
        private FanSize fanSize;
        private MadSize madSize;
        private UnitySize unitySize;

        /**
         * Default sizes. DFP has no setter, so BANNER is the DFP size of every Builder.
         */
        public Builder() {
            this.admSize = AdmSize.SMART_BANNER;
            this.dfpSize = DfpSize.BANNER;
            this.fanSize = FanSize.NATIVE_MEDIUM;
            this.madSize = MadSize.NATIVE_BANNER;
            this.unitySize = UnitySize.BANNER;
        }

        public Builder setListener(AdLoadListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAdmSize(AdmSize admSize) {
            this.admSize = admSize;
            return this;
        }

        public Builder setFanSize(FanSize fanSize) {
            this.fanSize = fanSize;
            return this;
        }

        public Builder setMadSize(MadSize madSize) {
            this.madSize = madSize;
            return this;
        }

        public Builder setUnitySize(UnitySize unitySize) {
            this.unitySize = unitySize;
            return this;
        }

        public AdmSize getAdmSize() {
            return admSize;
        }

        public DfpSize getDfpSize() {
            return dfpSize;
        }

        public FanSize getFanSize() {
            return fanSize;
        }

        public MadSize getMadSize() {
            return madSize;
        }

        public UnitySize getUnitySize() {
            return unitySize;
        }

        /**
         * Wraps this Builder itself rather than a snapshot, so setters called after build still
         * change the built request's sizes and listener.
         */
        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
