/*
 * Window insets builder for SDK 29; it builds the same as its base.
 */
package unnamed;

public class InsetsBuilderApi29 extends InsetsBuilderBase {
}
