/*
 * Handler of the platform-views channel: creates, moves, resizes, touches and disposes the
 * platform view with the given id.
 */
package unnamed;

public interface ViewsHandler {
    void createHybridView(ViewCreationRequest request);
    long createTextureView(ViewCreationRequest request);
    void dispose(int viewId);
    void resize(ViewResizeRequest request, Checks completion);
    void offset(int viewId, double top, double left);
    void onTouch(ViewTouch touch);
    void setDirection(int viewId, int direction);
    void clearFocus(int viewId);
    void setNativeSync(boolean enabled);
}
