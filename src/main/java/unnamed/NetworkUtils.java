package unnamed;

/**
 * The screens' name for NetworkChecker: the same static checks.
 */
public class NetworkUtils extends NetworkChecker {
}
