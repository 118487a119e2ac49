/*
 * A sidecar API version, major.minor.patch with an optional "-description" (androidx.window's
 * Version). parseVersion returns null for blank text or text that does not match that form.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiVersion {
    private static final Pattern PATTERN =
            Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?");

    public final int major;
    public final int minor;
    public final int patch;
    public final String description;

    public ApiVersion(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }

    public static ApiVersion parseVersion(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        String suffix = matcher.group(4) != null ? matcher.group(4) : "";
        return new ApiVersion(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)), suffix);
    }
}
