/*
 * The single default policy provider.
 */
package unnamed;

public final class PolicyProvider {
    public static final PolicyProvider INSTANCE = new PolicyProvider();
}
