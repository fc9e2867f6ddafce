/*
 * Holds one placement's impression and click counters. AdTrackingStore writes the package-private
 * counters directly, while outside callers can only read counts.
 */
package unnamed;

/**
 * The object contains records of impressions and number clicks
 * performed on the ads.
 */
public final class AdTrackInfo {

    final TrackCounter impressions = new TrackCounter();
    final TrackCounter clicks = new TrackCounter();

    @Override
    public String toString() {
        // Only the counts are printed; timestamps are left out.
        return "AdTrackInfo (Impressions: " + impressions.count + ", click: " + clicks.count + "). ";
    }

    /**
     * Returns the number of ad impressions
     */
    public int getImpressions() {
        return impressions.count;
    }

    /**
     * Returns total number of clicks on the ads
     */
    public int getClicks() {
        return clicks.count;
    }
}
