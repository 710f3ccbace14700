/*
 * STAND-IN for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have.
 *
 * A plain software provider registered under the name "AndroidKeyStore". Keys are ordinary AES
 * keys held in this process's memory (nothing is hardware-backed, nothing survives the process),
 * so that AndroidSmsgKeyVault, AndroidGatewayDeviceKeypair and androidx.security.crypto's
 * MasterKey / EncryptedSharedPreferences (through Tink) can run on the host.
 *
 * It offers exactly what those classes ask for:
 *   - KeyStore "AndroidKeyStore": load(null), getKey, containsAlias, deleteEntry, aliases ...
 *   - KeyGenerator "AES", initialised with an android.security.keystore.KeyGenParameterSpec;
 *     the generated key is stored under the spec's keystore alias.
 * Keys are javax.crypto.spec.SecretKeySpec, so Cipher.getInstance("AES/GCM/NoPadding") from the
 * default JDK provider uses them, and init(ENCRYPT_MODE, key) without an IV draws a fresh
 * random 12-byte IV, as the device keystore does for randomized-encryption keys.
 * This "device" has no StrongBox: a spec with setIsStrongBoxBacked(true) fails with
 * StrongBoxUnavailableException, as on most phones.
 *
 * The start and the tests call install(); the app never does.
 */
package org.zenvovan.messenger.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** alias -> entry; one store for the whole process, like the device keystore for one app. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final SecretKey key;
        final Date created;

        Entry(SecretKey key, Date created) {
            this.key = key;
            this.created = created;
        }
    }

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Software stand-in for the device AndroidKeyStore (host runs only)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /**
     * Registers the stand-in once per class loader. A provider of that name left behind by
     * another class loader (another Robolectric sandbox) is replaced, since its
     * KeyGenParameterSpec class would not be this loader's.
     */
    public static synchronized void install() {
        Provider existing = Security.getProvider(NAME);
        if (existing != null && existing.getClass() == AndroidKeyStoreStandIn.class) return;
        if (existing != null) Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** The KeyStore view of the stored keys. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // The device keystore is loaded with null and has no stream form.
            if (stream != null) throw new IllegalArgumentException("AndroidKeyStore takes no InputStream");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) throw new KeyStoreException("only secret keys are supported");
            ENTRIES.put(alias, new Entry((SecretKey) key, new Date()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }
    }

    /** KeyGenerator "AES": needs a KeyGenParameterSpec, stores the key under its alias. */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        /** The device keystore's AES sizes; an unset size (-1) means 128, as on the device. */
        private static final int DEFAULT_KEY_SIZE = 128;

        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("AndroidKeyStore AES needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("AndroidKeyStore AES needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException(
                        "AndroidKeyStore AES needs a KeyGenParameterSpec, got " + params);
            }
            KeyGenParameterSpec candidate = (KeyGenParameterSpec) params;
            int size = candidate.getKeySize() == -1 ? DEFAULT_KEY_SIZE : candidate.getKeySize();
            if (size != 128 && size != 256) {
                throw new InvalidAlgorithmParameterException("unsupported AES key size " + size);
            }
            if (candidate.getKeystoreAlias() == null || candidate.getKeystoreAlias().isEmpty()) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec has no keystore alias");
            }
            this.spec = candidate;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("KeyGenerator not initialized");
            if (spec.isStrongBoxBacked()) throw new StrongBoxUnavailableException("Failed to generate key");
            int size = spec.getKeySize() == -1 ? DEFAULT_KEY_SIZE : spec.getKeySize();
            byte[] raw = new byte[size / 8];
            random.nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            java.util.Arrays.fill(raw, (byte) 0);
            // Generating under an existing alias replaces that key, as on the device.
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, new Date()));
            return key;
        }
    }
}
