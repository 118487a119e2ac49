/*
 * Stand-in for the Flutter embedding's io.flutter.view.AccessibilityBridge (not on Maven Central).
 * Only passed around as a type.
 */
package io.flutter.view;

public class AccessibilityBridge {
}
