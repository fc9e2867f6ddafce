package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.TestHost;

/** BannerAdLoader's waterfall rules, with the networks and ids the request and AdConfig give. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    private Activity activity;
    private FrameLayout container;
    private BannerAdLoader loader;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        loader = new BannerAdLoader(activity, new Handler(Looper.getMainLooper()), container);
    }

    @After
    public void restoreIds() {
        AdConfig.bannerPlacement = "adm-banner";
        new FailureBackoff().removePoint(AdNetwork.ADM, AdConfig.bannerPlacement);
    }

    @Test
    public void allFailingReachesTheRequestsErrorOnce() {
        // NONE is skipped, MAD fails at its hidden server address, ADM has no placement.
        AdConfig.bannerPlacement = "";
        Outcome outcome = load(AdNetwork.NONE, AdNetwork.MAD, AdNetwork.ADM);
        TestHost.waitFor(() -> !outcome.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error ADM"), outcome.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void answerOfAnEarlierLoadIsDropped() {
        Outcome first = load(AdNetwork.ADM);
        Outcome second = load(AdNetwork.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), first.calls);
        assertEquals(Arrays.asList("error NONE"), second.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void admWaitsAfterAFailureAndTheNextNetworkFills() {
        new FailureBackoff().recordFailure(AdNetwork.ADM, AdConfig.bannerPlacement);
        Outcome outcome = load(AdNetwork.ADM, AdNetwork.DFP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("shown DFP"), outcome.calls);
        assertEquals(Arrays.asList("Ad Manager test ad"), texts(container));
    }

    private Outcome load(AdNetwork... networks) {
        Outcome outcome = new Outcome();
        BannerRequest.Builder builder = new BannerRequest.Builder().setListener(outcome);
        builder.networks = Arrays.asList(networks);
        loader.load(builder.build());
        return outcome;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The request's own receiver: what reaches it, in order. */
    static class Outcome extends AdLoadListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAdError(AdNetwork network, ViewGroup adWrapper, String errorMessage) {
            calls.add("error " + network);
        }

        @Override
        public void onAdShownIn(AdNetwork network, ViewGroup adWrapper, Object adView) {
            calls.add("shown " + network);
        }
    }
}
