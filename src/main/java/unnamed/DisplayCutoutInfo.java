/*
 * A display cutout (androidx DisplayCutoutCompat); the default insets report none.
 */
package unnamed;

public final class DisplayCutoutInfo {
}
