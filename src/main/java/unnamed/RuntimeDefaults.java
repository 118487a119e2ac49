/*
 * Static holder of default options and policy, both provider singletons assigned once at class
 * load.
 */
package unnamed;

public abstract class RuntimeDefaults {
    public static final OptionsProvider defaultOptions = OptionsProvider.INSTANCE;
    public static final PolicyProvider defaultPolicy;

    static {
        defaultPolicy = PolicyProvider.INSTANCE;
    }
}
