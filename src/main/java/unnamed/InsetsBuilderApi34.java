/*
 * Window insets builder for SDK 34 and up; it builds the same as its base.
 */
package unnamed;

public class InsetsBuilderApi34 extends InsetsBuilderBase {
}
