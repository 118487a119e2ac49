/*
 * The single default options provider.
 */
package unnamed;

public final class OptionsProvider {
    public static final OptionsProvider INSTANCE = new OptionsProvider();
}
