/*
 * Seals and opens byte snapshots with AES-GCM, always bound to the fixed AAD label. encrypt emits
 * MAGIC, then the 12-byte IV, then the ciphertext with its tag. decrypt checks that layout's size
 * and MAGIC before opening it, so what encrypt produces is exactly what decrypt accepts.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class SnapshotCrypto {
    public static final byte[] MAGIC = new byte[]{71, 83, 66, 1};

    public static byte[] decrypt(SecretKey secretKey, byte[] blob) throws GeneralSecurityException {
        // The header is 16 bytes and the GCM tag 16, so a blob of 32 bytes or fewer holds no
        // plaintext; 524320 is encrypt's 524288-byte limit plus those 32.
        if (blob.length > 32) {
            if (blob.length <= 524320 && Arrays.equals(Arrays.copyOfRange(blob, 0, 4), MAGIC)) {
                Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                instance.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, Arrays.copyOfRange(blob, 4, 16)));
                instance.updateAAD(AAD);
                return instance.doFinal(blob, 16, blob.length - 16);
            }
        }
        throw new GeneralSecurityException("snapshot blob rejected");
    }

    public static final byte[] AAD = "cn.edu.zenvaro.ginkgo/snapshot/learning-v1".getBytes(StandardCharsets.UTF_8);

    public static byte[] encrypt(SecretKey secretKey, byte[] data) throws GeneralSecurityException {
        if (data.length == 0 || 524288 < data.length) {
            throw new GeneralSecurityException("snapshot input rejected");
        }
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = instance.getIV();
        // Bytes 4 to 16 of the blob carry the IV, so any other IV length would break the layout
        // decrypt reads.
        if (iv.length != 12) {
            throw new GeneralSecurityException("snapshot cipher unavailable");
        }
        instance.updateAAD(AAD);
        byte[] doFinal = instance.doFinal(data);
        data = new byte[doFinal.length + 16];
        System.arraycopy(MAGIC, 0, data, 0, 4);
        System.arraycopy(iv, 0, data, 4, 12);
        System.arraycopy(doFinal, 0, data, 16, doFinal.length);
        return data;
    }
}
