package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Stand-in for the phone's key store named "AndroidKeyStore" (the Android host provides it, Robolectric lacks
 * it): a security provider whose key store holds its entries in memory for the whole process, shared by every
 * instance, needs no load parameters and no passwords, and keeps nothing when it is stored. Installed by
 * {@link Host#setUpPhone()}.
 */
public final class AndroidKeyStore extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** The entries, in a PKCS#12 store kept in memory under a password of its own. */
    private static final char[] PASSWORD = "standin".toCharArray();
    private static KeyStore entries;

    private AndroidKeyStore() {
        super(NAME, "1.0", "stand-in for the phone's key store");
        put("KeyStore." + NAME, Spi.class.getName());
    }

    /** Makes the key store available to the app, once per process. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStore());
        }
    }

    private static synchronized KeyStore entries() {
        if (entries == null) {
            try {
                entries = KeyStore.getInstance("PKCS12");
                entries.load(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return entries;
    }

    /** The key store's work: each call goes to the process's entries. */
    public static final class Spi extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            try {
                return entries().getKey(alias, PASSWORD);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException {
            try {
                return entries().isKeyEntry(alias)
                        ? entries().getEntry(alias, new KeyStore.PasswordProtection(PASSWORD))
                        : entries().getEntry(alias, null);
            } catch (Exception e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> entries().getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> entries().getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> entries().getCreationDate(alias));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            entries().setKeyEntry(alias, key, PASSWORD, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            entries().setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            entries().setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            entries().deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(() -> entries().aliases());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> entries().containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(() -> entries().size());
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> entries().isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> entries().isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> entries().getCertificateAlias(cert));
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // the phone keeps its key store itself
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the entries are there already
        }

        private interface Call<T> {
            T run() throws KeyStoreException;
        }

        private static <T> T call(Call<T> call) {
            try {
                return call.run();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
