/*
 * Window insets builder for SDK 31; it builds the same as its base.
 */
package unnamed;

public class InsetsBuilderApi31 extends InsetsBuilderBase {
}
