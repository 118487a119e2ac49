/*
 * Handler of the second platform-views channel, whose views are drawn through surface control.
 */
package unnamed;

public interface ViewsHandlerV2 {
    void createPlatformView(ViewCreationRequest request);
    void dispose(int viewId);
    void onTouch(ViewTouch touch);
    void setDirection(int viewId, int direction);
    void clearFocus(int viewId);
    boolean isSurfaceControlEnabled();
}
