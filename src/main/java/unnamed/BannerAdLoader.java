/*
 * Loads one banner per loadAd call by walking the configured network waterfall. The stored index
 * picks the network and is then advanced. A per-network method reads that network's size from the
 * BannerRequest and passes getViewGroup(), the context and the tracker to the matching
 * size-specific loader. Sizes come from the caller's request when there is one, else from
 * sizeBuilder. Only the ADM path checks placement availability and reports a refusal; the other
 * paths call their loaders directly.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

public class BannerAdLoader extends AdLoaderBase {

    /**
     * Shared by every request this loader builds: build() wraps this same builder, so each
     * loadAd's setListener also changes the listener seen by requests built earlier. No DFP size
     * is set here, so DFP gets the Builder default, BANNER.
     */
    private final BannerRequest.Builder sizeBuilder = new BannerRequest.Builder()
            .setAdmSize(BannerRequest.AdmSize.NATIVE_MEDIUM)
            .setFanSize(BannerRequest.FanSize.NATIVE_MEDIUM)
            .setMadSize(BannerRequest.MadSize.NATIVE_BANNER)
            .setUnitySize(BannerRequest.UnitySize.BANNER);

    public BannerAdLoader(Context context, Handler handler, ViewGroup viewGroup) {
        super(context, handler, viewGroup);
    }

    /**
     * Runs the base class step first, then handles the network at the current index. Example with
     * networks [FAN, ADM]: the first call loads FAN and sets the index to 1, and the second loads
     * ADM and sets 2. On the third call getNetworkAt(2) returns null, and once past isIgnored the
     * call falls back to ADM and sets 3.
     */
    @Override
    protected void loadAd() {

        super.loadAd();
        int currentIndex = getIndex();
        AdNetwork network = getConfig().getNetworkAt(currentIndex);

        // An ignored network is skipped: the index still advances so that a later call tries the
        // next position, an error is logged, and nothing loads.
        if(isIgnored(network)) {
            setIndex(++currentIndex);
            AdErrorLogger.logError(network, context,
                    network.name()+": ad ignored", handler);
            return;
        }

        // A null network, from an index out of range or from a missing list, loads ADM.
        AdNetwork networkToLoad = (network!=null) ? network : AdNetwork.ADM;
        // The tracker and request come from the base class, and the tracker is passed on to every
        // size loader.
        AdTracker tracker = getTracker();
        BannerRequest bannerRequest = getRequest();

        // Without a request of its own, the sizes in sizeBuilder are used with the current
        // listener.
        if(bannerRequest == null) {
            bannerRequest = sizeBuilder
                    .setListener(getListener())
                    .build();
        }

        // The index moves on before dispatch, so the next call targets the following position
        // whatever this load does. currentIndex is still passed for size logging.
        setIndex(currentIndex + 1);

        switch (networkToLoad) {
            case FAN:
                loadFan(bannerRequest, tracker, currentIndex);
                break;
            case DFP:
                loadDfp(bannerRequest, tracker, currentIndex);
                break;
            case MAD:
                loadMad(bannerRequest, tracker, currentIndex);
                break;
            case UNITY:
                loadUnity(bannerRequest, tracker, currentIndex);
                break;
            case ADM:
                loadAdm(bannerRequest, tracker, currentIndex);
                break;
            // Reached only for an AdNetwork constant that has no branch here; it is logged and
            // nothing loads.
            default:
                AdErrorLogger.logError(networkToLoad, context,
                        networkToLoad.getDisplayName() + " is undefined", handler);
        }
    }

    /**
     * Picks the ADM format from the request's ADM size, then asks canLoad whether the matching
     * placement may load. When it may not, the placement id is kept, and after the switch
     * reportFailure is called once for ADM with that id.
     */
    private void loadAdm(BannerRequest request, AdTracker tracker, int currentIndex) {
        boolean noPlacements = false;
        BannerRequest.AdmSize admSize = request.getBannerConfig().getAdmSize();
        // A null size falls back to NATIVE_MEDIUM, while a new Builder starts with SMART_BANNER.
        admSize = (admSize!=null) ? admSize : BannerRequest.AdmSize.NATIVE_MEDIUM;
        logSize(admSize.name(), AdNetwork.ADM, currentIndex);
        // Filled only when a placement is refused below.
        String placementId = "";
        switch (admSize) {
            // The four plain banner sizes all check the banner placement and differ only in which
            // AdmBannerLoader method they call.
            case FLUID:
                if(canLoad(AdNetwork.ADM, AdConfig.bannerPlacement)) {
                    AdmBannerLoader.loadFluid(getViewGroup(), context, tracker, handler);
                } else {
                    placementId = AdConfig.bannerPlacement;
                    noPlacements = true;
                }
                break;
            case MEDIUM_RECTANGLE:
                if(canLoad(AdNetwork.ADM, AdConfig.bannerPlacement)) {
                    AdmBannerLoader.loadMediumRectangle(getViewGroup(), context, tracker, handler);
                } else {
                    placementId = AdConfig.bannerPlacement;
                    noPlacements = true;
                }
                break;
            case LARGE_BANNER:
                if(canLoad(AdNetwork.ADM, AdConfig.bannerPlacement)) {
                    AdmBannerLoader.loadLargeBanner(getViewGroup(), context, tracker, handler);
                } else {
                    placementId = AdConfig.bannerPlacement;
                    noPlacements = true;
                }
                break;
            case SMART_BANNER:
                if(canLoad(AdNetwork.ADM, AdConfig.bannerPlacement)) {
                    AdmBannerLoader.loadSmartBanner(getViewGroup(), context, tracker, handler);
                } else {
                    placementId = AdConfig.bannerPlacement;
                    noPlacements = true;
                }
                break;
            // Native sizes pick a loader by experiment: OFF falls back to a plain banner format,
            // UNIFIED uses the unified loader, and anything else uses the native loader.
            case NATIVE_SMALL:
                if(canLoad(AdNetwork.ADM, AdConfig.nativeSmallPlacement)) {
                    if(NativeExperiment.OFF.isEnabledForAdm()) {
                        AdmBannerLoader.loadSmartBanner(getViewGroup(), context, tracker, handler);
                    } else if(NativeExperiment.UNIFIED.isEnabledForAdm()) {
                        AdmUnifiedLoader.loadNativeSmall(getViewGroup(), context, tracker, handler);
                    } else {
                        AdmNativeLoader.loadNativeSmall(getViewGroup(), context, tracker, handler);
                    }
                } else {
                    placementId = AdConfig.nativeSmallPlacement;
                    noPlacements = true;
                }
                break;
            case NATIVE_LARGE:
                if(canLoad(AdNetwork.ADM, AdConfig.nativeLargePlacement)) {
                    if(NativeExperiment.OFF.isEnabledForAdm()) {
                        // With the experiment off, a large native slot gets a medium rectangle
                        // instead.
                        AdmBannerLoader.loadMediumRectangle(getViewGroup(), context, tracker, handler);
                    } else if(NativeExperiment.UNIFIED.isEnabledForAdm()) {
                        AdmUnifiedLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                    } else {
                        AdmNativeLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                    }
                } else {
                    placementId = AdConfig.nativeLargePlacement;
                    noPlacements = true;
                }
                break;
            // NATIVE_MEDIUM, and any size without its own case, is checked against the small
            // native placement and reported under that placement when refused.
            case NATIVE_MEDIUM:
            default:
                if(canLoad(AdNetwork.ADM, AdConfig.nativeSmallPlacement)) {
                    if(NativeExperiment.OFF.isEnabledForAdm()) {
                        AdmBannerLoader.loadSmartBanner(getViewGroup(), context, tracker, handler);
                    } else if(NativeExperiment.UNIFIED.isEnabledForAdm()) {
                        AdmUnifiedLoader.loadNativeMedium(getViewGroup(), context, tracker, handler);
                    } else {
                        AdmNativeLoader.loadNativeMedium(getViewGroup(), context, tracker, handler);
                    }
                } else {
                    placementId = AdConfig.nativeSmallPlacement;
                    noPlacements = true;
                }
                break;
        }
        // Runs after the switch so that the refused placement id is known; loads that were allowed
        // report nothing here.
        if(noPlacements)
            reportFailure(AdNetwork.ADM, placementId);
    }

    /**
     * Maps the FAN size to a FanBannerLoader method without a placement check. A null size becomes
     * NATIVE_MEDIUM, and NATIVE_SMALL shares the default loader.
     */
    private void loadFan(BannerRequest request, AdTracker tracker, int currentIndex) {
        BannerRequest.FanSize fanSize = request.getBannerConfig().getFanSize();
        fanSize = (fanSize!=null) ? fanSize : BannerRequest.FanSize.NATIVE_MEDIUM;
        logSize(fanSize.name(), AdNetwork.FAN, currentIndex);
        switch (fanSize) {
            case BANNER_HEIGHT_50:
                FanBannerLoader.loadBanner50(getViewGroup(), context, tracker, handler);
                break;
            case BANNER_HEIGHT_90:
                FanBannerLoader.loadBanner90(getViewGroup(), context, tracker, handler);
                break;
            case RECTANGLE_HEIGHT_250:
                FanBannerLoader.loadRectangle250(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_LARGE:
                FanBannerLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_MEDIUM:
                FanBannerLoader.loadNativeMedium(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_SMALL:
            default:
                FanBannerLoader.loadDefault(getViewGroup(), context, tracker, handler);
                break;
        }
    }

    /**
     * Maps the DFP size to a loader, with SMART_BANNER as the fallback for null. A Builder starts
     * with BANNER and has no DFP setter, so requests built from one take the 320x50 branch. The
     * native sizes follow the same experiment choice as ADM: OFF maps small and medium to a plain
     * banner and large to a medium rectangle.
     */
    private void loadDfp(BannerRequest request, AdTracker tracker, int currentIndex) {
        BannerRequest.DfpSize dfpSize = request.getBannerConfig().getDfpSize();
        dfpSize = (dfpSize!=null) ? dfpSize : BannerRequest.DfpSize.SMART_BANNER;
        logSize(dfpSize.name(), AdNetwork.DFP, currentIndex);
        switch (dfpSize) {
            case BANNER:
                DfpBannerLoader.loadBanner(getViewGroup(), context, tracker, handler);
                break;
            case MEDIUM_RECTANGLE:
                DfpBannerLoader.loadMediumRectangle(getViewGroup(), context, tracker, handler);
                break;
            case LARGE_BANNER:
                DfpBannerLoader.loadLargeBanner(getViewGroup(), context, tracker, handler);
                break;
            case SMART_BANNER:
                DfpBannerLoader.loadSmartBanner(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_SMALL:
                if(NativeExperiment.OFF.isEnabledForDfp()) {
                    DfpBannerLoader.loadBanner(getViewGroup(), context, tracker, handler);
                } else if(NativeExperiment.UNIFIED.isEnabledForDfp()) {
                    DfpUnifiedLoader.loadNativeSmall(getViewGroup(), context, tracker, handler);
                } else {
                    DfpNativeLoader.loadNativeSmall(getViewGroup(), context, tracker, handler);
                }
                break;
            // NATIVE_STYLE goes straight to the banner loader without the experiment check.
            case NATIVE_STYLE:
                DfpBannerLoader.loadNativeStyle(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_LARGE:
                if(NativeExperiment.OFF.isEnabledForDfp()) {
                    DfpBannerLoader.loadMediumRectangle(getViewGroup(), context, tracker, handler);
                } else if(NativeExperiment.UNIFIED.isEnabledForDfp()) {
                    DfpUnifiedLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                } else {
                    DfpNativeLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                }
                break;
            case NATIVE_MEDIUM:
            default:
                if(NativeExperiment.OFF.isEnabledForDfp()) {
                    DfpBannerLoader.loadBanner(getViewGroup(), context, tracker, handler);
                } else if(NativeExperiment.UNIFIED.isEnabledForDfp()) {
                    DfpUnifiedLoader.loadDefault(getViewGroup(), context, tracker, handler);
                } else {
                    DfpNativeLoader.loadDefault(getViewGroup(), context, tracker, handler);
                }
                break;
        }
    }

    /**
     * Maps the MAD size to a loader; NATIVE_BANNER, which is also the fallback for null, uses
     * loadDefault.
     */
    private void loadMad(BannerRequest request, AdTracker tracker, int currentIndex) {
        BannerRequest.MadSize madSize = request.getBannerConfig().getMadSize();
        madSize = (madSize!=null) ? madSize : BannerRequest.MadSize.NATIVE_BANNER;
        logSize(madSize.name(), AdNetwork.MAD, currentIndex);
        switch (madSize) {
            case BANNER:
                MadBannerLoader.loadBanner(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_BANNER:
                MadBannerLoader.loadDefault(getViewGroup(), context, tracker, handler);
                break;
            case NATIVE_LARGE:
                MadBannerLoader.loadNativeLarge(getViewGroup(), context, tracker, handler);
                break;
            default:
                MadBannerLoader.loadDefault(getViewGroup(), context, tracker, handler);
                break;
        }
    }

    /**
     * Maps the Unity size to a loader that, unlike the others, receives the current listener
     * instead of the handler. A null size becomes BANNER, and NATIVE_LARGE has no case of its own,
     * so it takes the native banner path.
     */
    private void loadUnity(BannerRequest request, AdTracker tracker, int currentIndex) {
        BannerRequest.UnitySize unitySize = request.getBannerConfig().getUnitySize();
        unitySize = (unitySize!=null) ? unitySize : BannerRequest.UnitySize.BANNER;
        logSize(unitySize.name(), AdNetwork.UNITY, currentIndex);
        switch (unitySize) {
            case BANNER:
                UnityBannerLoader.loadBanner(context, getViewGroup(), tracker, getListener());
                break;
            case NATIVE_BANNER:
            default:
                UnityBannerLoader.loadNativeBanner(context, getViewGroup(), tracker, getListener());
                break;
        }
    }
}
