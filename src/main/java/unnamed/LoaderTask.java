/*
 * A loader's start-up task; run as DispatchTask kind 2, it prefetches the default font manager
 * through the loader's FlutterJNI.
 */
package unnamed;

public final class LoaderTask {
    public EngineLoader loader;
}
