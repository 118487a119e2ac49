/*
 * Two system UI overlay positions, top and bottom, each carrying its label string.
 */
package unnamed;

public enum OverlayTarget {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    public final String label;

    OverlayTarget(String label) {
        this.label = label;
    }
}
