/*
 * Stand-in for Flutter's DartEntrypoint: where a Dart program would start.
 */
package unnamed;

public final class Entrypoint {
    public final String function;

    public Entrypoint(String assetsDir, String library, String function) {
        this.function = function;
    }
}
