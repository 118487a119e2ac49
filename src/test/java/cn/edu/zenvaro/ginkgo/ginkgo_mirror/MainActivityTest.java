/*
 * Checks what MainActivity sets up for Dart: the channels it registers on the engine's messenger,
 * the destination from the ginkgo_destination extra of the launch intent and of later intents, and
 * the AppState foreground flag across the activity's lifecycle.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.DartSide;
import host.DeviceKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each name is registered with the cn.edu.zenvaro.ginkgo/ prefix, as the loop in the first
     * test checks.
     */
    private static final String[] CHANNELS = {"navigation", "reminders", "checkin_qr", "credentials", "file_saver", "permissions", "snapshots"};

    @Before
    public void keystore() {
        DeviceKeyStore.register();
    }

    private ActivityController<MainActivity> start(String destination) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null destination launches without the extra at all.
        if (destination != null) launch.putExtra("ginkgo_destination", destination);
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void startRegistersEveryChannelAndHandsOverTheParkedDestinationOnce() {
        ActivityController<MainActivity> controller = start("tasks");
        for (String name : CHANNELS) {
            assertTrue(name, controller.get().engine.executor.messenger.handlers.containsKey("cn.edu.zenvaro.ginkgo/" + name));
        }
        DartSide dart = new DartSide(controller.get().engine);
        assertEquals("tasks", dart.call("navigation", "takePendingDestination", null).value);
        // The parked destination is handed out once. The second take is a normal answer with a
        // null value, not an error.
        DartSide.Answer second = dart.call("navigation", "takePendingDestination", null);
        assertEquals("value", second.kind);
        assertNull(second.value);
        // An unknown method on the navigation channel answers "not implemented".
        assertEquals("not implemented", dart.call("navigation", "nothing", null).kind);
    }

    @Test
    public void newIntentSendsItsDestinationToDartAndEmptyOnesChangeNothing() {
        ActivityController<MainActivity> controller = start(null);
        DartSide dart = new DartSide(controller.get().engine);
        // The empty destination sends nothing. Only "checkin" reaches Dart, as openDestination,
        // and it is not parked for a later take.
        controller.newIntent(new Intent().putExtra("ginkgo_destination", ""));
        controller.newIntent(new Intent().putExtra("ginkgo_destination", "checkin"));
        assertEquals("[cn.edu.zenvaro.ginkgo/navigation openDestination \"checkin\"]", dart.newCalls().toString());
        assertNull(dart.call("navigation", "takePendingDestination", null).value);
    }

    @Test
    public void foregroundFlagFollowsStartAndStop() {
        ActivityController<MainActivity> controller = start(null);
        assertTrue(AppState.inForeground);
        // Stop clears the flag, and restart, which starts the activity again, sets it back.
        controller.pause().stop();
        assertEquals(false, AppState.inForeground);
        controller.restart();
        assertTrue(AppState.inForeground);
    }
}
