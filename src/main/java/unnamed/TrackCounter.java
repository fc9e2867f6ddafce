/*
 * Mutable count plus the time, in milliseconds, at which it was last set.
 */
package unnamed;

final class TrackCounter {
    int count;
    long timestamp;
}
