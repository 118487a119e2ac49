/*
 * Stand-in for io.flutter.plugins.urllauncher.WebViewActivity of the url_launcher_android Flutter
 * plugin (not on Maven Central): the activity that CloseActionReceiver finishes.
 */
package io.flutter.plugins.urllauncher;

public class WebViewActivity extends android.app.Activity {
}
