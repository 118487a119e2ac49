/*
 * System bar style asked for by the framework. A null color or flag means "leave as is"; an icon
 * brightness is an IntEnums value of Brightness (0 when absent).
 */
package unnamed;

public final class ChromeStyle {
    public final Integer statusBarColor;
    public final int statusBarIconBrightness;
    public final Boolean statusBarContrastEnforced;
    public final Integer navigationBarColor;
    public final int navigationBarIconBrightness;
    public final Integer navigationBarDividerColor;
    public final Boolean navigationBarContrastEnforced;

    public ChromeStyle(Integer statusBarColor, int statusBarIconBrightness, Boolean statusBarContrastEnforced,
            Integer navigationBarColor, int navigationBarIconBrightness, Integer navigationBarDividerColor,
            Boolean navigationBarContrastEnforced) {
        this.statusBarColor = statusBarColor;
        this.statusBarIconBrightness = statusBarIconBrightness;
        this.statusBarContrastEnforced = statusBarContrastEnforced;
        this.navigationBarColor = navigationBarColor;
        this.navigationBarIconBrightness = navigationBarIconBrightness;
        this.navigationBarDividerColor = navigationBarDividerColor;
        this.navigationBarContrastEnforced = navigationBarContrastEnforced;
    }
}
