/*
 * Stand-in for the Flutter embedding's io.flutter.view.b (AccessibilityBridge as renamed by the
 * shrinker, not on Maven Central). Only passed around as a type.
 */
package io.flutter.view;

public class b {
}
