/*
 * Holds one shared static boolean, false until some code sets it.
 */
package unnamed;

public class FlagHolder {
    public static boolean flag;
}
