/*
 * Exercises the snapshots channel. writeSnapshot seals bytes into learning-v1.blob under the
 * no-backup files directory, readSnapshot returns them (or null when none exist), and
 * eraseSnapshot empties that directory. The static key map is cleared first, so each test starts
 * with no stored key in the AndroidKeyStore provider. The second test pins the size limits and
 * shows that one flipped bit makes reading fail without deleting the file.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.DartSide;
import host.DeviceKeyStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
    private static final byte[] LESSONS = "offline learning snapshot v1".getBytes(StandardCharsets.UTF_8);
    private DartSide dart;
    private File dir;

    @Before
    public void start() {
        DeviceKeyStore.register();
        // The provider registers once per JVM, so keys left by earlier tests would survive in KEYS
        // without this clear.
        DeviceKeyStore.KEYS.clear();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class, launch).setup().get().engine);
        dir = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "ginkgo-learning-snapshots-v1");
    }

    private DartSide.Answer write(byte[] bytes) {
        return dart.call("snapshots", "writeSnapshot", Map.of("bytes", bytes));
    }

    @Test
    public void writtenSnapshotReadsBackSealedAndEraseLeavesNothing() throws Exception {
        assertNull(dart.call("snapshots", "readSnapshot", null).value);
        assertEquals("value", write(LESSONS).kind);
        byte[] stored = Files.readAllBytes(new File(dir, "learning-v1.blob").toPath());
        // ISO-8859-1 maps every byte to one char, so any run of stored bytes can be searched; the
        // plain text must not appear in it.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("learning"));
        assertArrayEquals(LESSONS, (byte[]) dart.call("snapshots", "readSnapshot", null).value);
        DartSide.Answer erased = dart.call("snapshots", "eraseSnapshot", null);
        assertEquals("value", erased.kind);
        assertArrayEquals(new String[0], dir.list());
        DartSide.Answer read = dart.call("snapshots", "readSnapshot", null);
        assertEquals("value", read.kind);
        assertNull(read.value);
    }

    @Test
    public void emptyOversizedAndTamperedSnapshotsAnswerErrors() throws Exception {
        // 0 and 524289 bytes are refused with the same message, while 524288 bytes are accepted
        // below, so empty input fails and 512 KiB is the largest accepted size.
        for (byte[] rejected : new byte[][]{new byte[0], new byte[524289]}) {
            DartSide.Answer answer = write(rejected);
            assertEquals("error", answer.kind);
            assertEquals("安全快照未保存，旧快照未被新数据替代", answer.message);
        }
        // Bytes sent as a plain list are refused with an error, not left unanswered.
        assertEquals("snapshot_failed", dart.call("snapshots", "writeSnapshot", Map.of("bytes", List.of(1, 2))).code);
        assertEquals("value", write(new byte[524288]).kind);
        assertEquals("value", write(LESSONS).kind);
        File blob = new File(dir, "learning-v1.blob");
        byte[] stored = Files.readAllBytes(blob.toPath());
        // Flipping the low bit of the last stored byte must make the read answer an error, and the
        // blob stays on disk afterwards.
        stored[stored.length - 1] ^= 1;
        Files.write(blob.toPath(), stored);
        DartSide.Answer read = dart.call("snapshots", "readSnapshot", null);
        assertEquals("error", read.kind);
        assertEquals("安全快照不可读取，请清除该快照后重试", read.message);
        assertTrue(blob.exists());
    }
}
