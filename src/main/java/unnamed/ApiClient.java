package unnamed;

/**
 * The screens' GET: the same request JsonCache makes, with its Custom-User-Agent header.
 */
public class ApiClient {

    /**
     * The body of a 200 reply, or null on any other reply or failure.
     */
    public static String fetch(String url) {
        return JsonCache.fetchString(url);
    }
}
