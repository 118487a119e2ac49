/*
 * Window insets builder for SDK 30; it builds the same as its base.
 */
package unnamed;

public class InsetsBuilderApi30 extends InsetsBuilderBase {
}
