/*
 * Stores passwords and one session profile encrypted with AES-GCM keys held in the Android
 * Keystore. Each blob is the 12-byte IV followed by the ciphertext and is kept Base64-encoded in
 * SharedPreferences. Credentials live in one preferences file under one key alias. The session
 * lives in a second file under a second alias and is also bound to fixed associated data.
 * initialize must run first to set appContext; until then every public method returns false or
 * null. Keys are created lazily on first use.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.Charsets;

import org.json.JSONArray;

import unnamed.Reporter;

public final class CredentialVault {
    public static final CredentialVault INSTANCE = new CredentialVault();

    /**
     * The IV is 12 bytes and the tag 128 bits, so the ciphertext carries a 16-byte tag. A 5-byte
     * plaintext is stored as 12 + 5 + 16 = 33 bytes before Base64.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_ALIAS = "ginkgo_credentials_aes_v1";
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String PREFS = "ginkgo_secure_credentials";
    private static final String TAG = "GinkgoVault";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static Context appContext;

    private CredentialVault() {}

    /**
     * Creates both keys eagerly and only logs a failure. Later calls go through loadOrCreateKey
     * again, so a key that failed here can still be created on first use.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        try {
            INSTANCE.key();
            INSTANCE.sessionKey();
        } catch (Throwable error) {
            Log.e(TAG, "Android Keystore initialization failed");
        }
    }

    /**
     * If the first attempt fails, the credential key is deleted and the save is retried once with
     * a freshly generated key. Every credential already stored under the old key then fails to
     * decrypt.
     */
    public static boolean save(String destination, String password) {
        if (appContext == null) return false;
        if (INSTANCE.encryptAndSaveCredential(appContext, destination, password)) return true;
        INSTANCE.resetKey(KEY_ALIAS);
        return INSTANCE.encryptAndSaveCredential(appContext, destination, password);
    }

    public static String load(String destination) {
        try {
            if (appContext == null) return null;
            SharedPreferences store = INSTANCE.prefs(appContext);
            // Entries are keyed by the SHA-256 hex of the destination, so the destination itself
            // never appears as a preference name.
            String encoded = store.getString(INSTANCE.hash(destination), null);
            String decoded = encoded == null ? null : INSTANCE.decrypt(encoded);
            if (decoded == null) return null;
            int index = decoded.indexOf('\n');
            // The plaintext is "destination\npassword". The text before the first newline must
            // equal the requested destination, so an empty destination or a mismatched entry
            // yields null rather than someone else's password.
            if (index <= 0 || !decoded.substring(0, index).equals(destination)) return null;
            return decoded.substring(index + 1);
        } catch (Throwable error) {
            Log.e(TAG, "credential load failed: " + error.getClass().getSimpleName() + ": " + error.getMessage());
            return null;
        }
    }

    public static boolean delete(String destination) {
        try {
            if (appContext == null) return false;
            return INSTANCE.prefs(appContext).edit().remove(INSTANCE.hash(destination)).commit();
        } catch (Throwable error) {
            Log.e(TAG, "credential delete failed");
            return false;
        }
    }

    /**
     * Decrypts every credential entry and returns a JSON array string of the destinations.
     * Non-string values and blobs too short to hold an IV are skipped. Any decryption exception
     * ends the whole listing with null.
     */
    public static String accounts() {
        try {
            if (appContext == null) return null;
            JSONArray accounts = new JSONArray();
            for (Object value : INSTANCE.prefs(appContext).getAll().values()) {
                String encoded = value instanceof String ? (String) value : null;
                if (encoded == null) continue;
                String decoded = INSTANCE.decrypt(encoded);
                if (decoded == null) continue;
                int index = decoded.indexOf('\n');
                if (index > 0) accounts.put(decoded.substring(0, index));
            }
            return accounts.toString();
        } catch (Throwable error) {
            Log.e(TAG, "credential listing failed");
            return null;
        }
    }

    /**
     * Removes every credential but leaves the session file and both keys in place.
     */
    public static boolean clear() {
        try {
            if (appContext == null) return false;
            return INSTANCE.prefs(appContext).edit().clear().commit();
        } catch (Throwable error) {
            Log.e(TAG, "credential clear failed");
            return false;
        }
    }

    // 会话档案：与密码走独立的别名与存储，清除某一侧绝不波及另一侧。
    private static final String SESSION_PREFS = "ginkgo_secure_session";
    private static final String SESSION_KEY_ALIAS = "ginkgo_session_aes_v1";
    private static final String SESSION_SLOT = "active";

    // 会话密文的附加认证数据
    private static final byte[] SESSION_AAD = "ginkgo-session-v1".getBytes(Charsets.UTF_8);

    // 存入会话；失败返回 false，不抛出。
    public static boolean saveSession(String profile) {
        if (appContext == null) return false;
        // 拒绝空会话与超过 256K 字符的会话
        if (profile.length() == 0 || profile.length() > 256 * 1024) return false;
        // The retry mirrors save but resets only the session alias, so stored credentials keep
        // decrypting.
        if (INSTANCE.encryptAndSaveSession(appContext, profile)) return true;
        INSTANCE.resetKey(SESSION_KEY_ALIAS);
        return INSTANCE.encryptAndSaveSession(appContext, profile);
    }

    public static String loadSession() {
        try {
            // The missing context is thrown into the catch so it is logged and reported like any
            // other load failure.
            if (appContext == null) throw new IllegalStateException();
            String encoded = INSTANCE.sessionPrefs(appContext).getString(SESSION_SLOT, null);
            if (encoded == null) return null;
            byte[] payload = Base64.decode(encoded, Base64.NO_WRAP);
            // At least one byte must follow the 12-byte IV. Shorter data is treated as corrupt.
            if (payload.length <= IV_BYTES) throw new IllegalStateException();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, INSTANCE.sessionKey(),
                new GCMParameterSpec(TAG_BITS, java.util.Arrays.copyOfRange(payload, 0, IV_BYTES)));
            // The same associated data must be supplied as at encryption, or doFinal fails tag
            // verification and the method returns null.
            cipher.updateAAD(SESSION_AAD);
            byte[] plaintext = cipher.doFinal(
                java.util.Arrays.copyOfRange(payload, IV_BYTES, payload.length));
            return new String(plaintext,
                Charsets.UTF_8);
        } catch (Throwable error) {
            Log.e(TAG, "session load failed");
            Reporter.report("Session storage unavailable");
            return null;
        }
    }

    public static boolean deleteSession() {
        try {
            if (appContext == null) return false;
            // commit writes synchronously and returns whether the write succeeded.
            return INSTANCE.sessionPrefs(appContext).edit().remove(SESSION_SLOT).commit();
        } catch (Throwable error) {
            Log.e(TAG, "session delete failed");
            return false;
        }
    }

    public static boolean hasSession() {
        try {
            if (appContext == null) return false;
            return INSTANCE.sessionPrefs(appContext).contains(SESSION_SLOT);
        } catch (Throwable error) {
            Log.e(TAG, "session check failed");
            return false;
        }
    }

    /**
     * The IV is generated by the Keystore during init and prefixed to the ciphertext, using the
     * same layout that loadSession splits apart.
     */
    private boolean encryptAndSaveSession(Context context, String profile) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, sessionKey());
            cipher.updateAAD(SESSION_AAD);
            byte[] iv = cipher.getIV();
            // Any IV length other than 12 is rejected, because the loaders always take exactly
            // IV_BYTES off the front.
            if (iv.length != IV_BYTES) return false;
            byte[] ciphertext = cipher.doFinal(profile.getBytes(Charsets.UTF_8));
            byte[] payload = java.util.Arrays.copyOf(iv, iv.length + ciphertext.length);
            System.arraycopy(ciphertext, 0, payload, iv.length, ciphertext.length);
            String encoded = Base64.encodeToString(payload, Base64.NO_WRAP);
            return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
                .edit().putString(SESSION_SLOT, encoded).commit();
        } catch (Throwable error) {
            Log.e(TAG, "session save failed");
            return false;
        }
    }

    /**
     * Synchronized on INSTANCE, like key and resetKey, so concurrent callers cannot generate or
     * delete keys at the same time.
     */
    private synchronized SecretKey sessionKey() throws Exception {
        return loadOrCreateKey(SESSION_KEY_ALIAS);
    }

    private SharedPreferences sessionPrefs(Context context) {
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Deleting the alias makes the next loadOrCreateKey generate a new key. Data sealed with the
     * old key becomes undecryptable. Failures are only logged.
     */
    private synchronized void resetKey(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) keyStore.deleteEntry(alias);
        } catch (Throwable error) {
            Log.e(TAG, "keystore reset failed");
        }
    }

    private boolean encryptAndSaveCredential(Context context, String destination, String password) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] iv = cipher.getIV();
            if (iv.length != IV_BYTES) return false;
            // The destination is sealed together with the password, so load can confirm the entry
            // belongs to the destination it was looked up by.
            String payload = destination + '\n' + password;
            byte[] encrypted = cipher.doFinal(payload.getBytes(Charsets.UTF_8));
            byte[] sealed = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, sealed, iv.length, encrypted.length);
            String encoded = Base64.encodeToString(sealed, Base64.NO_WRAP);
            return prefs(context).edit().putString(hash(destination), encoded).commit();
        } catch (Throwable error) {
            Log.e(TAG, "credential save failed");
            return false;
        }
    }

    private String decrypt(String encoded) throws Exception {
        byte[] sealed = Base64.decode(encoded, Base64.NO_WRAP);
        // Returns null for data too short to hold an IV. A tag mismatch or wrong key makes doFinal
        // throw instead.
        if (sealed.length <= IV_BYTES) return null;
        byte[] iv = Arrays.copyOfRange(sealed, 0, IV_BYTES);
        byte[] encrypted = Arrays.copyOfRange(sealed, IV_BYTES, sealed.length);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, Charsets.UTF_8);
    }

    private synchronized SecretKey key() throws Exception {
        return loadOrCreateKey(KEY_ALIAS);
    }

    private SecretKey loadOrCreateKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        Key existing = keyStore.getKey(alias, null);
        // An existing secret key is reused. Otherwise a 256-bit AES-GCM key without padding or
        // user authentication is generated under the alias.
        if (existing instanceof SecretKey) return (SecretKey) existing;

        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
        generator.init(new KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(false)
            .build());
        return generator.generateKey();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String hash(String destination) throws Exception {
        byte[] digest = MessageDigest
            .getInstance("SHA-256")
            .digest(destination.getBytes(Charsets.UTF_8));
        StringBuilder output = new StringBuilder();
        // Each of the 32 digest bytes becomes two lowercase hex digits, for 64 characters. The
        // byte -1 is written as "ff".
        for (byte value : digest) output.append(String.format("%02x", value));
        return output.toString();
    }
}
