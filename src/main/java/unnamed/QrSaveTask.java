/*
 * Reports the outcome of a QR image save to a method result: an "unavailable" error when the host
 * is closed, otherwise "saved" or a "save_failed" error, each with a fixed message.
 */
package unnamed;

public final class QrSaveTask implements Runnable {
    public final CheckinQrNotifier host;
    public final MethodResult callback;
    public final boolean success;

    public QrSaveTask(CheckinQrNotifier host, MethodResult callback, boolean success) {
        this.host = host;
        this.callback = callback;
        this.success = success;
    }

    @Override
    public final void run() {
        // The closed check comes first, so even a successful save yields the "unavailable" error
        // once the host is closed.
        if (this.host.closed) {
            this.callback.error("unavailable", "\u4e8c\u7ef4\u7801\u4fdd\u5b58\u670d\u52a1\u5df2\u5173\u95ed", null);
            return;
        }
        if (this.success) {
            this.callback.success("saved");
            return;
        }
        this.callback.error("save_failed", "\u65e0\u6cd5\u5199\u5165\u7cfb\u7edf\u76f8\u518c", null);
    }
}
