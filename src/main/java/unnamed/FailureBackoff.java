/*
 * Tracks failures per placement key and decides when a load may be retried. recordFailure starts
 * or advances a record, and canRetry compares the time since the last failure with a delay picked
 * by the failure count. A count that reaches the end of the delay table wraps to zero. The records
 * and the parsed delays are static, so every instance shares them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FailureBackoff {

    /**
     * Holds one placement's failure state. canRetry writes canReload and recordFailure reads it,
     * so failures that arrive during a wait do not raise the count.
     */
    private class FailRecord {
        private int failCount;
        private long lastFailTime;
        private boolean canReload;

        FailRecord() {
            failCount = 1;
            lastFailTime = System.currentTimeMillis();
            canReload = true;
        }

        @Override
        public String toString() {
            return ""
                    + ", AdFailed (num: " + failCount
                    + ", time: " + lastFailTime + ")"
                    + ". ";
        }
    }

    /**
     * Static, so records persist across FailureBackoff instances and are keyed only by placement,
     * not by network.
     */
    private static final Map<String, FailRecord> pointsByKey = new ConcurrentHashMap<>();
    /**
     * Default idle times in milliseconds, indexed by failure count.
     */
    private static final long[] BACKOFF_MS = {
            0,
            10 * 1000,
            30 * 1000,
            60 * 1000,
            120 * 1000,
            240 * 1000,
            480 * 1000
    };
    private static final int BACKOFF_STEPS = BACKOFF_MS.length;
    /**
     * Holds the last successful parse of AdConfig.backoffWaits, with a leading zero delay.
     */
    private static final List<Long> customDelays = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Counts successful parses; after three, customDelays is reused without parsing.
     */
    private static int customParseCount = 0;

    /**
     * A new key starts at count 1, which maps to a 10 s wait under the default table. An existing
     * key advances only if the last canRetry allowed a reload; otherwise its count and time stay
     * as they were.
     */
    public void recordFailure(AdNetwork network, String placementKey) {
        try {
            FailRecord point = null;
            if (pointsByKey.containsKey(placementKey)) {
                point = pointsByKey.get(placementKey);
            }
            if (point == null) {
                point = new FailRecord();
                pointsByKey.put(placementKey, point);
            } else if (point.canReload) {
                point.failCount++;
                point.lastFailTime = System.currentTimeMillis();
            }
            if (AdLogger.isLogEnabled()) {
                long idleTime = getIdleTime(network, point.failCount);
                AdLogger.logDebug("putPoint: " + placementKey + point.toString() + "idleTime (" + (idleTime / 1000) + "s)");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the unit from the last character of backoffWaits; any other ending gives 0, which
     * turns custom delays off.
     */
    private long getTimeUnitMillis() {
        return AdConfig.backoffWaits.endsWith("s") ? 1000
                : AdConfig.backoffWaits.endsWith("m") ? 60 * 1000
                : AdConfig.backoffWaits.endsWith("h") ? 60 * 60 * 1000
                : AdConfig.backoffWaits.endsWith("d") ? 24 * 60 * 60 * 1000
                : 0;
    }

    /**
     * Supported networks use delays from AdConfig.backoffWaits when it parses, else the default
     * table. Example: "5s10s30s" ends in s, unit 1000 ms, splits into 5, 10, 30, giving delays [0,
     * 5000, 10000, 30000] indexed by failCount % 4.
     */
    private long getIdleTime(AdNetwork network, int failCount) {
        if (AdNetworkCheck.isSupported(network)) {
            try {
                // The configured delays are parsed at most three times, then reused
                if (customParseCount < 3) {
                    long timeUnit = getTimeUnitMillis();
                    String suffix = unitSuffix(timeUnit);
                    if (timeUnit > 0 & suffix != null) {
                        String[] waits = AdConfig.backoffWaits.split(suffix);
                        if (waits.length > 0) {
                            List<Long> intervals = new ArrayList<>();
                            intervals.add(0L);
                            for (String number : waits) {
                                long units = StringParser.parseLongOrDefault(number, 0L);
                                long interval = units * timeUnit;
                                // Pieces that parse to zero or less are dropped, so they do not
                                // shift the table.
                                if (interval > 0) {
                                    intervals.add(interval);
                                }
                            }
                            int size = intervals.size();
                            // Only a table with at least one nonzero delay is kept. Otherwise the
                            // parse count is not raised and the next call parses again.
                            if (size > 1) {
                                customParseCount++;
                                customDelays.clear();
                                customDelays.addAll(intervals);
                                return intervals.get(failCount % size);
                            }
                        }
                    }
                } else if (!customDelays.isEmpty()) {
                    return customDelays.get(failCount % customDelays.size());
                }
            } catch (Throwable ignored) {
            }
        }
        // Reached for unsupported networks, for a setting that does not parse, or after an
        // exception.
        return getIdleTimeForCount(failCount);
    }

    /**
     * Wraps by modulo: count 7 maps back to index 0, a zero wait.
     */
    protected long getIdleTimeForCount(int count) {
        return BACKOFF_MS[count % BACKOFF_STEPS];
    }

    protected boolean isBackoffExhausted(int count) {
        return count >= BACKOFF_STEPS;
    }

    /**
     * With custom delays, the count resets once it reaches the number of delays; otherwise it
     * resets once it reaches seven, the length of the default table.
     */
    private boolean shouldResetCount(AdNetwork network, int failCount) {
        return (AdNetworkCheck.isSupported(network)
                && !customDelays.isEmpty()) ? failCount >= customDelays.size()
                : isBackoffExhausted(failCount);
    }

    public void removePoint(AdNetwork network, String placementKey) {
        try {
            pointsByKey.remove(placementKey);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Allows a retry when no record exists, or when the time since the last failure reaches the
     * delay. Example with the default table: count 2 waits 30000 ms, so a check 20 s after the
     * failure returns false and stops the next recordFailure from raising the count. An exception
     * before the time check leaves the answer true.
     */
    public boolean canRetry(AdNetwork network, String placementKey) {
        boolean canReload = true;
        try {
            FailRecord point = null;
            if (pointsByKey.containsKey(placementKey)) {
                point = pointsByKey.get(placementKey);
            }
            if (point != null) {
                if (point.failCount >= 0) {
                    long idleTime = getIdleTime(network, point.failCount);
                    canReload = (System.currentTimeMillis() - point.lastFailTime >= idleTime);
                    point.canReload = canReload;
                    // The reset comes after the delay is chosen, so the wait for this check still
                    // uses the old count.
                    if (shouldResetCount(network, point.failCount)) {
                        point.failCount = 0;
                    }
                    if (AdLogger.isLogEnabled()) {
                        AdLogger.logDebug("checkPoint: " + placementKey + point.toString() + reloadMessage(canReload) + " idleTime (" + (idleTime / 1000) + "s)");
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return canReload;
    }

    private String unitSuffix(long timeUnit) {
        return (timeUnit == 1000) ? "s"
                : (timeUnit == 60 * 1000) ? "m"
                : (timeUnit == 60 * 60 * 1000) ? "h"
                : (timeUnit == 24 * 60 * 60 * 1000) ? "d"
                : null;
    }

    private String reloadMessage(boolean canReload) {
        return canReload ? "Ad can re-load." : "Ad can't re-load.";
    }
}
