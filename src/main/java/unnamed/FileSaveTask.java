/*
 * Completes one file save on the thread it is posted to: it clears the owner's busy flag, then
 * answers the pending call exactly once.
 */
package unnamed;

public final class FileSaveTask implements Runnable {
    public final SaveLocationPicker owner;
    public final MethodResult result;
    public final boolean success;
    public final String key;
    public final SaveTarget value;

    public FileSaveTask(SaveLocationPicker owner, MethodResult result, boolean success, String key, SaveTarget value) {
        this.owner = owner;
        this.result = result;
        this.success = success;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        SaveLocationPicker owner = this.owner;
        owner.busy = false;
        MethodResult result = this.result;
        // A close wins over a successful write: the entry is then neither stored nor persisted.
        if (owner.destroyed) {
            result.error("unavailable", "\u6587\u4ef6\u670d\u52a1\u5df2\u5173\u95ed", null);
        } else if (this.success) {
            // The map is updated before persist, and success is sent last.
            owner.targets.put(this.key, this.value);
            owner.persist();
            result.success(null);
        } else {
            result.error("save_failed", "\u65e0\u6cd5\u4fdd\u5b58\u6587\u4ef6", null);
        }
    }
}
