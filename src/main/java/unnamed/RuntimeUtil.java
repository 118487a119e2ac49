/*
 * Trace section names: the platform accepts at most 127 characters, so longer names are cut there.
 */
package unnamed;

public final class RuntimeUtil {

    public static String toSectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
