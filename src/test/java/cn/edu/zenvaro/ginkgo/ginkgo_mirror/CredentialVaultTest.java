/*
 * Checks the credentials channel end to end: per-destination passwords and one session profile are
 * saved, loaded, listed and deleted through DartSide calls. The test also reads the two
 * SharedPreferences files where they are stored. The call helper turns name/value pairs into the
 * argument map, accounts parses the JSON list the channel returns, and prefs opens a stored file
 * directly so a test can inspect or alter it. start clears DeviceKeyStore.KEYS so no key from an
 * earlier test carries over.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import host.DartSide;
import host.DeviceKeyStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialVaultTest {
    private static final String PORTAL = "portal.zenvaro.edu.cn", LIBRARY = "library.zenvaro.edu.cn";
    private DartSide dart;

    @Before
    public void start() {
        DeviceKeyStore.register();
        DeviceKeyStore.KEYS.clear();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class, launch).setup().get().engine);
    }

    private Object call(String method, Object... pairs) {
        Map<String, Object> args = new HashMap<>();
        // Pairs are read two at a time, key then value, so an odd count would index past the end.
        // With no pairs the channel gets null rather than an empty map.
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        return dart.call("credentials", method, pairs.length == 0 ? null : args).value;
    }

    private Set<Object> accounts() throws Exception {
        // The channel answers with a JSON array inside a string. Collecting it into a set makes
        // the comparison ignore order.
        JSONArray list = new JSONArray((String) call("accounts"));
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < list.length(); i++) names.add(list.get(i));
        return names;
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void passwordsAreSealedLoadedListedAndDeleted() throws Exception {
        assertEquals(true, call("save", "destination", PORTAL, "password", "s3cret-Portal"));
        assertEquals(true, call("save", "destination", LIBRARY, "password", "b00k-Lib"));
        assertEquals("s3cret-Portal", call("load", "destination", PORTAL));
        assertEquals("b00k-Lib", call("load", "destination", LIBRARY));
        assertEquals(Set.of(PORTAL, LIBRARY), accounts());
        assertEquals(true, call("saveSession", "profile", "{\"user\":\"2024001\"}"));
        // Neither the names nor the values of the stored preferences show a password, a
        // destination or the profile in plain text.
        for (String file : new String[]{"ginkgo_secure_credentials", "ginkgo_secure_session"}) {
            assertFalse(file + " holds entries", prefs(file).getAll().isEmpty());
            for (Map.Entry<String, ?> entry : prefs(file).getAll().entrySet()) {
                // Each entry is checked three ways: its key, its raw value, and its value
                // Base64-decoded as ISO-8859-1. That charset maps every byte to one char, so any
                // ASCII plain text in the decoded bytes would show up as a substring. Every value
                // must be a Base64 string for the cast and decode to succeed.
                String stored = entry.getKey() + "=" + entry.getValue() + "=" + new String(
                    android.util.Base64.decode((String) entry.getValue(), 0), "ISO-8859-1");
                for (String plain : new String[]{"s3cret", "b00k", "zenvaro", "2024001"}) {
                    assertFalse(file + " " + stored, stored.contains(plain));
                }
            }
        }
        assertEquals(true, call("delete", "destination", LIBRARY));
        assertNull(call("load", "destination", LIBRARY));
        assertEquals(Set.of(PORTAL), accounts());
    }

    @Test
    public void wrongOrEmptyDestinationLoadsNull() throws Exception {
        call("save", "destination", LIBRARY, "password", "b00k-Lib");
        SharedPreferences store = prefs("ginkgo_secure_credentials");
        // Only the library entry exists at this point, so the first key is its stored name.
        String libraryName = store.getAll().keySet().iterator().next();
        call("save", "destination", PORTAL, "password", "s3cret-Portal");
        assertNull(call("load", "destination", "mail.zenvaro.edu.cn"));
        // An entry sealed for one destination but found under another's name is not handed out.
        store.edit().remove(libraryName).commit();
        // With the library entry removed only the portal's remains, so the first value is the
        // portal's sealed password, which is then copied under the library's name.
        String portalSealed = (String) store.getAll().values().iterator().next();
        store.edit().putString(libraryName, portalSealed).commit();
        assertNull(call("load", "destination", LIBRARY));
        // A password saved under an empty destination is neither loaded nor listed.
        call("clear");
        // Saving under an empty destination still reports true, yet afterwards nothing can be
        // loaded or listed.
        assertEquals(true, call("save", "destination", "", "password", "x"));
        assertNull(call("load", "destination", ""));
        assertEquals(Set.of(), accounts());
    }

    @Test
    public void sessionIsKeptApartFromPasswordsAndEmptyOneIsRefused() throws Exception {
        assertEquals(false, call("saveSession", "profile", ""));
        assertEquals(false, call("hasSession"));
        assertNull(call("loadSession"));
        assertEquals(true, call("saveSession", "profile", "{\"user\":\"2024001\"}"));
        call("save", "destination", PORTAL, "password", "s3cret-Portal");
        // clear removes every password but leaves the session, which lives in its own file, until
        // deleteSession is called.
        assertEquals(true, call("clear"));
        assertEquals(Set.of(), accounts());
        assertNull(call("load", "destination", PORTAL));
        assertEquals(true, call("hasSession"));
        assertEquals("{\"user\":\"2024001\"}", call("loadSession"));
        assertEquals(true, call("deleteSession"));
        assertEquals(false, call("hasSession"));
        assertNull(call("loadSession"));
    }
}
