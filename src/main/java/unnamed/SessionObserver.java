/*
 * Listener for attach, detach, start and stop events of a session binding.
 */
package unnamed;

public interface SessionObserver {
    void onAttach(Object binding);

    void onDetach(Object binding);

    void onStart();

    void onStop();
}
