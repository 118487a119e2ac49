/*
 * One sent settings configuration, numbered by its generation.
 */
package unnamed;

public class SettingsEntry {
    public int generation;
}
