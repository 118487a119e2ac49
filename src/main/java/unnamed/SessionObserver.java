/*
 * Listener for attach, detach, start and stop events of a session binding.
 */
package unnamed;

public interface SessionObserver {
    void onAttach(SessionBinding binding);

    void onDetach(SessionBinding binding);

    void onStart();

    void onStop();
}
