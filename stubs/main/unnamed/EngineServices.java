/*
 * Stand-in for Flutter's process-wide injector (FlutterInjector): holds the one loader.
 */
package unnamed;

public final class EngineServices {
    private static final EngineServices INSTANCE = new EngineServices();
    public final EngineLoader loader = new EngineLoader();

    public static EngineServices instance() {
        return INSTANCE;
    }
}
