/*
 * Two static checks: equality through Objects.equals, where two nulls count as equal, and a null
 * guard that throws with the given message or returns the reference.
 */
package unnamed;

import java.util.Objects;

public class Preconditions {

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
