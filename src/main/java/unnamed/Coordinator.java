/*
 * Holder of a role's members: the key responders of the keyboard manager, or the queue of pending
 * settings entries.
 */
package unnamed;

public class Coordinator {
    public Object members;
}
