/*
 * Stands in for the device vendor's sidecar library: the sidecar interface, with no members.
 */
package androidx.window.sidecar;

public interface SidecarInterface {
}
