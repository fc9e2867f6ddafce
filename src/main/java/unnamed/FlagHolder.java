package unnamed;

/**
 * The shared switch that ParamStore and ProgressListAdapter flip and read.
 */
public class FlagHolder {
    public static boolean flag;
}
