package jp.evvetro.android.constants;

/**
 * Logger data sources that app_config can switch on and off (each also names a logger task).
 */
public final class ConfigKeys {
    public static final String[] keys = {"vl_user", "vl_area"};

    /** The logger tasks that a data source flag enables: the same keys. */
    public static final String[] TASK_KEYS = keys;

    private ConfigKeys() {
    }
}
