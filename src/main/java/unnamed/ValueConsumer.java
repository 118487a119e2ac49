/*
 * Receives each value a backend delivers.
 */
package unnamed;

public interface ValueConsumer {

    void accept(Object value);
}
