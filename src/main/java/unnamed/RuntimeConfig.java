/*
 * Runtime configuration constant; 0 is the default configuration.
 */
package unnamed;

public final class RuntimeConfig {
    public static final int CONFIG_VALUE = 0;
}
