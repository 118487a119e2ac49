/*
 * Default insets implementation around a WindowInsetsData host, where every query gives a neutral
 * answer: no insets, not round, not consumed, no cutout, and every type visible. The tappable,
 * system-gesture and waterfall getters defer to getSystemInsets, so overriding that one method
 * changes all four. Equality and hashing use the same five values, which keeps equal objects
 * hash-equal.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class InsetsCompat {
    public static final int DEFAULT_FLAGS;
    public final WindowInsetsData host;

    static {
        // The static block picks an insets builder by SDK level: 34 and up, 31, 30, 29, or the
        // base builder below that.
        DEFAULT_FLAGS = 0;
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new InsetsBuilderApi34() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new InsetsBuilderApi31() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new InsetsBuilderApi30() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new InsetsBuilderApi29() : new InsetsBuilderBase()).build().impl.consumeDisplayCutout().impl.consumeStableInsets().impl.consumeSystemWindowInsets();
    }

    public InsetsCompat(WindowInsetsData host) {
        this.host = host;
    }

    /**
     * Consuming the display cutout, the stable insets or the system window insets returns the
     * same host: nothing is stripped.
     */
    public WindowInsetsData consumeDisplayCutout() {
        return this.host;
    }

    public WindowInsetsData consumeStableInsets() {
        return this.host;
    }

    public WindowInsetsData consumeSystemWindowInsets() {
        return this.host;
    }

    public void attachToView(View view) {
    }

    public boolean isVisible(int typeMask) {
        return true;
    }

    public void copyFrom(WindowInsetsData other) {
    }

    public boolean isRound() {
        return false;
    }

    public boolean isConsumed() {
        return false;
    }

    public void setSystemWindowInsets(EdgeInsets insets) {
    }

    public EdgeInsets getSystemInsets() {
        return EdgeInsets.NONE;
    }

    public EdgeInsets getMandatorySystemGestureInsets() {
        return EdgeInsets.NONE;
    }

    public EdgeInsets getTappableElementInsets() {
        return getSystemInsets();
    }

    public EdgeInsets getSystemGestureInsets() {
        return getSystemInsets();
    }

    public EdgeInsets getWaterfallInsets() {
        return getSystemInsets();
    }

    public DisplayCutoutInfo getDisplayCutout() {
        return null;
    }

    public void setInsets(EdgeInsets[] insetsArray) {
    }

    @Override
    public int hashCode() {
        // Hashes consumed, round, system insets, mandatory gesture insets and cutout in that
        // order; the null cutout from this class is accepted by Objects.hash.
        Object[] objArr = new Object[5];
        objArr[0] = Boolean.valueOf(isConsumed());
        objArr[1] = Boolean.valueOf(isRound());
        objArr[2] = getSystemInsets();
        objArr[3] = getMandatorySystemGestureInsets();
        objArr[4] = getDisplayCutout();
        return Objects.hash(objArr);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetsCompat)) {
            return false;
        }
        InsetsCompat other = (InsetsCompat) obj;
        // Only these five values count, so tappable, gesture and waterfall insets are ignored, and
        // a null cutout on both sides compares equal.
        if (isConsumed() == other.isConsumed() && isRound() == other.isRound() && Objects.equals(getSystemInsets(), other.getSystemInsets()) && Objects.equals(getMandatorySystemGestureInsets(), other.getMandatorySystemGestureInsets()) && Objects.equals(getDisplayCutout(), other.getDisplayCutout())) {
            return true;
        }
        return false;
    }
}
