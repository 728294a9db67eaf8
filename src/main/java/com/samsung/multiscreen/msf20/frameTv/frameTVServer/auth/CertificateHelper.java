/*
 * Manages a client certificate in the Android keystore for mutual TLS. It generates an RSA key
 * pair under the unsigned alias and builds a PEM-encoded PKCS#10 signing request for it. It stores
 * the signed certificate returned as a string under the signed alias, then builds an SSLContext
 * that presents that certificate with the keystore private key. Shared state is the two keystore
 * aliases plus a cached CSR string: getCsrBody runs before saveCertificate, which clears the
 * cache, and getSSLContext needs both entries. isClientAuthCertValid and checkCertificates delete
 * leftover entries so enrollment can restart from key generation.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import com.samsung.multiscreen.msf20.SmartViewApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;

public class CertificateHelper {

    /**
     * RSA modulus length in bits for the generated key pair.
     */
    private static final int KEY_SIZE = 2048;
    /**
     * Alias of the keystore-generated key pair and its self-signed certificate; the TLS key
     * manager also offers this alias and uses its private key.
     */
    public static final String KSTORE_UNSIGNED_CERT_ALIAS = "FrameUnsigned";
    /**
     * Alias of the signed certificate, stored as a certificate-only entry separate from the
     * private key under the unsigned alias.
     */
    public static final String KSTORE_SIGNED_CERT_ALIAS = "FrameSigned";
    private static String KSTORE_PROVIDER = "AndroidKeyStore";
    private static final String TAG = "CertificateHelper";
    /**
     * PEM text of the CSR built for the current key pair, cached so repeated calls return the same
     * request without generating a new key; saveCertificate resets it to null.
     */
    private String mCsrBody = null;

    private static CertificateHelper instance = null;
    /**
     * Set once, on the first getInstance call, and read by getCsrBody to obtain the common name.
     */
    private static DeviceInfoHelper devInfoInst = null;
     private CertificateHelper() {
    }

    /**
     * Lazily creates the single instance; the context is used only on the first call and ignored
     * afterwards.
     */
    public static CertificateHelper getInstance(Context ctx)
    {
        if (instance == null) {
            instance = new CertificateHelper();
            devInfoInst = DeviceInfoHelper.getInstance(ctx);
        }

        return instance;
    }

    /**
     * Opens the AndroidKeyStore provider; load(null) is required before any entry can be read or
     * deleted. Any failure yields null, which each caller checks before touching entries.
     */
    private static KeyStore getKeyStore()
    {
        KeyStore kStore = null;
        try {
            kStore = KeyStore.getInstance(KSTORE_PROVIDER);
            kStore.load(null);
        }
        catch(Exception ex){
            Log.e(TAG, "getKeyStore:Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return kStore;
    }


    /**
     * Returns a constant true, so checkCertificates always takes the deletion branch.
     */
    private static boolean certCleanupRequired()
    {
        // Cleanup is currently always performed
        return true;
    }
    /**
     * Deletes both aliases if present. Returns true when the deletions finish without an
     * exception, even if neither entry existed, and false if the keystore cannot be opened or a
     * delete throws.
     */
    public static boolean checkCertificates()
    {
        boolean status = false;

        if (!certCleanupRequired())
            Log.d(TAG, "cleanupCertificates not required");
        else
        {
            Log.e(TAG, "cleanupCertificates required.");
            KeyStore keyStore = getKeyStore();
            if (keyStore == null) {
                Log.e(TAG, "cleanupCertificates failed");

            }
            else {
                try {
                    // Existence is checked first so deleteEntry runs only for aliases that are
                    // actually present.
                    KeyStore.Entry cert = keyStore.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);
                    if (cert != null) {
                        Log.d(TAG, "cleanupCertificates: Unsigned cert exists. Removing Unsigned cert");
                        keyStore.deleteEntry(KSTORE_UNSIGNED_CERT_ALIAS);
                    }
                    cert = keyStore.getEntry(KSTORE_SIGNED_CERT_ALIAS, null);
                    if (cert != null) {
                        Log.d(TAG, "cleanupCertificates: Signed cert exists. Removing signed cert");
                        keyStore.deleteEntry(KSTORE_SIGNED_CERT_ALIAS);
                    }

                    Log.e(TAG, "cleanupCertificates removed certs");
                    status = true;
                } catch (Exception ex) {
                    Log.e(TAG, "cleanupCertificates: Exception during cert delete : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * True only when both aliases hold a certificate. Otherwise whichever one exists is removed,
     * so a half-finished enrollment (for example a key generated but no signed certificate saved)
     * returns to an empty state and the next getCsrBody creates a fresh key.
     */
    public boolean isClientAuthCertValid()
    {
        boolean ret_val = false;

        KeyStore keyStore = getKeyStore();
        if(keyStore == null) {
            Log.e(TAG, "isClientAuthCertValid failed");
        }
        else {
            try {
                Certificate unsigned_cert = keyStore.getCertificate(KSTORE_UNSIGNED_CERT_ALIAS);
                Certificate signed_cert = keyStore.getCertificate(KSTORE_SIGNED_CERT_ALIAS);
                if ((unsigned_cert != null) && (signed_cert != null)) {
                   Log.d(TAG, "Both certs available");
                   ret_val = true;
                }
            } catch (KeyStoreException ex) {
                Log.e(TAG, "isClientAuthCertValid:Exception " + ex.getMessage());
                ex.printStackTrace();
            }

            Log.d(TAG, "isClientAuthCertValid: " + ret_val);
            if (ret_val == false) {
                // delete any remaining certs so the next try starts over
                try {
                    KeyStore.Entry cert = keyStore.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);
                    if (cert != null) {
                        Log.d(TAG, "isClientAuthCertValid: false. Unsigned exists. Remove and start over");
                        keyStore.deleteEntry(KSTORE_UNSIGNED_CERT_ALIAS);
                    }
                    cert = keyStore.getEntry(KSTORE_SIGNED_CERT_ALIAS, null);
                    if (cert != null) {
                        Log.d(TAG, "isClientAuthCertValid: false. Signed exists. Remove and start over");
                        keyStore.deleteEntry(KSTORE_SIGNED_CERT_ALIAS);
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "isClientAuthCertValid: Exception during unsigned cert delete : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        return ret_val;
    }

    /**
     * Generates an RSA key pair inside the AndroidKeyStore under the unsigned alias; the spec's
     * subject, dates and serial describe the self-signed certificate stored with it. Returns null
     * if generation throws.
     */
    public KeyPair getKeyPair(String cert_common_name)
    {
        KeyPair keyPair = null;

        Calendar end_date = GregorianCalendar.getInstance();
        // make it valid for 3 years
        end_date.roll(Calendar.YEAR, 3);
        Date start_time = new Date();
        Date end_time = end_date.getTime();
        Log.i(TAG, "Start time: " + start_time + ", End time: " + end_time);

        // Uses the application context from the app singleton, not the context given to
        // getInstance.
        Context ctx = SmartViewApplication.getInstance().getApplicationContext();
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                .setAlias(KSTORE_UNSIGNED_CERT_ALIAS)
                .setKeySize(KEY_SIZE)
                .setSubject(new X500Principal(cert_common_name))
                .setStartDate(start_time)
                .setEndDate(end_time)
                .setSerialNumber(BigInteger.TEN)
                .build();

        try {
            KeyPairGenerator kpGenerator = KeyPairGenerator
                    .getInstance("RSA", KSTORE_PROVIDER);
            kpGenerator.initialize(spec, new SecureRandom());
            keyPair = kpGenerator.generateKeyPair();
        } catch (Exception ex) {
            Log.e(TAG, "getKeyPair  : Exception " + ex.getMessage());
            ex.printStackTrace();
        }

        return keyPair;
    }

    /**
     * First call reads the common name, generates a key pair, builds and signs the CSR, and caches
     * its PEM text; later calls return the cached bytes without a new key until saveCertificate
     * clears the cache. Any failure returns null and leaves the cache null, so the next call
     * retries from the start.
     */
    public byte[] getCsrBody()
    {
        byte[] csrbody = null;

        if (mCsrBody == null)
        {
            try {

                String cert_common_name = devInfoInst.getCertCommonName();
                Log.i(TAG, "getCsrBody: getCertCommonName : " + cert_common_name);
                if (cert_common_name == null) {
                    Log.e(TAG, "getCsrBody: getCertCommonName failed");
                    return csrbody;
                }

                // Same subject pattern as generateCSR, so the keystore certificate and the request
                // carry matching names.
                KeyPair keyPair = getKeyPair(String.format(CN_PATTERN, cert_common_name));
                if (keyPair == null) {
                    Log.e(TAG, "getCsrBody: getKeyPair failed");
                    return csrbody;
                }

                PKCS10CertificationRequest csr = generateCSR(keyPair, cert_common_name);
                // This label produces the BEGIN/END CERTIFICATE REQUEST armor lines.
                PemObject csr_obj = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());

                StringWriter certPem = new StringWriter();
                JcaPEMWriter pemWriter = new JcaPEMWriter(certPem);
                pemWriter.writeObject(csr_obj);
                // Closing flushes the PEM writer so certPem holds the complete text before
                // toString is read.
                pemWriter.close();
                certPem.close();

                mCsrBody = certPem.toString();
            } catch (Exception ex) {
                Log.e(TAG, "getCsrBody:Exception " + ex.getMessage());
                ex.printStackTrace();
                return csrbody;
            }
        }

        csrbody = mCsrBody.getBytes();

        return csrbody;
    }

    /**
     * Parses the string as an X.509 certificate and stores it under the signed alias. Parse errors
     * map to unexpected server data carrying the raw string, keystore errors to an internal error.
     * The finally block clears the cached CSR whatever the outcome, so the next getCsrBody
     * generates a new key pair.
     */
    public FrameAuthError saveCertificate(String cert_string)
    {
        FrameAuthError err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;

        try {
            CertificateFactory cert_factory = CertificateFactory.getInstance("X.509");
            Certificate certs[] = new Certificate[1];

            KeyStore kstore = getKeyStore();
            if (kstore == null) {
                Log.e(TAG, "saveCertificate : getKeyStore failed");
                err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("getKeyStore failed");
                return err;
            }

            InputStream ins = new ByteArrayInputStream(cert_string.getBytes());
            certs[0] = cert_factory.generateCertificate(ins);
            // Stored as a certificate entry only; getSSLContext later pairs it with the private
            // key held under the unsigned alias.
            kstore.setCertificateEntry(KSTORE_SIGNED_CERT_ALIAS, certs[0]);

            err = FrameAuthError.AUTH_ERR_NONE;
        }
        catch( CertificateException cExcep) {
            Log.e(TAG, "saveCertificated:CertificateException: " + cExcep.getMessage());
            cExcep.printStackTrace();
            err = FrameAuthError.AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg(cert_string);
        }
        catch (KeyStoreException kExcep){
            Log.e(TAG, "saveCertificated:KeyStoreException: " + kExcep.getMessage());
            kExcep.printStackTrace();
            err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg(kExcep.getMessage());
        }
        finally{
            mCsrBody = null;
        }

        return err;
    }



    /**
     * Must match a key of JCESigner's lookup table after lowercasing, or getAlgorithmIdentifier
     * throws.
     */
    private static final String DEFAULT_SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * %s receives the device common name; the result serves as both the key-pair subject and the
     * CSR subject.
     */
    private static final String CN_PATTERN = "O=Example Electronics,OU=SmartTV,CN=%s";

    /**
     * Adapts a JCA Signature to the CSR builder: the builder writes the to-be-signed bytes into
     * the buffer from getOutputStream, then calls getSignature, which signs all buffered bytes in
     * one pass. getAlgorithmIdentifier comes from a lowercase name lookup.
     */
    private static class JCESigner implements ContentSigner {

        /**
         * Keyed by lowercased names so the casing of the requested algorithm does not matter.
         */
        private static Map<String, AlgorithmIdentifier> ALGOS = new HashMap<String, AlgorithmIdentifier>();

        static {
            ALGOS.put("SHA256withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
            ALGOS.put("SHA1withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
        }

        private String mAlgo;
        private Signature signature;
        private ByteArrayOutputStream outputStream;

        /**
         * Lookup or initialization failures, such as an unknown algorithm name or an unusable key,
         * surface as IllegalArgumentException.
         */
        public JCESigner(PrivateKey privateKey, String sigAlgo) {
            mAlgo = sigAlgo.toLowerCase();
            try {
                outputStream = new ByteArrayOutputStream();
                signature = Signature.getInstance(sigAlgo);
                signature.initSign(privateKey);
            } catch (GeneralSecurityException gse) {
                throw new IllegalArgumentException(gse.getMessage());
            }
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // Names outside the two mapped entries throw here, even when Signature.getInstance
            // accepted them.
            AlgorithmIdentifier id = ALGOS.get(mAlgo);
            if (id != null) {
                return id;
            } else {
                throw new IllegalArgumentException("Does not support algo: " + mAlgo);
            }
        }

        @Override
        public OutputStream getOutputStream() {
            return outputStream;
        }

        @Override
        public byte[] getSignature() {
            // Returns null if signing throws; the exception is only printed.
            byte[] signed = null;
            try {
                // The buffer is never cleared, so a second call would sign every byte written so
                // far.
                signature.update(outputStream.toByteArray());
                signed = signature.sign();
            } catch (GeneralSecurityException gse) {
                gse.printStackTrace();
            }
            return signed;
        }
    }

    /**
     * Builds a PKCS#10 request for the pair's public key, with an extension-request attribute
     * holding a basic-constraints extension, signed with the pair's private key through JCESigner.
     */
    public static PKCS10CertificationRequest generateCSR(KeyPair pair, String cert_common_name) throws IOException, OperatorCreationException {

        String principal = String.format(CN_PATTERN, cert_common_name);
        ContentSigner signer = new JCESigner(pair.getPrivate(), DEFAULT_SIGNATURE_ALGORITHM);

        PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(new X500Name(principal), pair.getPublic());
        ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();

        // The boolean argument marks the extension critical; BasicConstraints(true) sets the CA
        // flag.
        extensionsGenerator.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));

        csrBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensionsGenerator.generate());

        return csrBuilder.build(signer);
    }

    /**
     * Builds a TLS context whose single key manager presents the stored signed certificate and the
     * private key from the unsigned alias. Returns null when the keystore cannot be opened or any
     * step throws.
     */
    public static SSLContext getSSLContext(KeyManagerFactory clientCertificatesToUseInHandshake, String certData) {
        SSLContext sslContext = null;
        try {
            KeyStore kstore = getKeyStore();
            if (kstore == null) {
                Log.e(TAG, "getSSLContext : getKeyStore failed");
                return null;

            } else {
                final X509Certificate signedClientCertificate = (X509Certificate) kstore.getCertificate(KSTORE_SIGNED_CERT_ALIAS);
                // getEntry returns null when the alias is absent; getPrivateKey below handles that
                // case.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)kstore.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);
                final KeyStore.PrivateKeyEntry fprivateKeyEntry = privateKeyEntry;

                // Client-side only: the server-alias methods return null, and every client request
                // resolves to the unsigned alias.
                X509ExtendedKeyManager keyManager = new X509ExtendedKeyManager() {
                    @Override
                    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                        Log.i(TAG, "chooseServerAlias:Entry");
                        return null;
                    }

                    @Override
                    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                        Log.i(TAG, "chooseClientAlias:Entry");
                        // Returns the same alias whatever key types or issuers the server asks
                        // for.
                        return KSTORE_UNSIGNED_CERT_ALIAS;
                    }

                    @Override
                    public String[] getServerAliases(String keyType, Principal[] issuers) {
                        Log.i(TAG, "getServerAliases:Entry");
                        return null;
                    }

                    @Override
                    public X509Certificate[] getCertificateChain(String alias) {
                        Log.i(TAG, "getCertificateChain:Entry");
                        // The chain holds only the signed certificate, with no intermediates, for
                        // any alias.
                        return new X509Certificate[]{signedClientCertificate};
                    }

                    @Override
                    public String[] getClientAliases(String keyType, Principal[] issuers) {
                        Log.i(TAG, "getClientAliases:Entry");
                        return new String[]{KSTORE_UNSIGNED_CERT_ALIAS};
                    }

                    @Override
                    public PrivateKey getPrivateKey(String alias) {
                        PrivateKey privateKey = null;
                        Log.i(TAG, "getPrivateKey:Entry");
                        // Only the unsigned alias yields a key; any other alias gets null.
                        if (!KSTORE_UNSIGNED_CERT_ALIAS.equals(alias)) {
                            Log.e(TAG, String.format("X509ExtendedKeyManager is asking for privateKey with unknown alias %s. Expecting it to ask for %s", alias, KSTORE_UNSIGNED_CERT_ALIAS));
                        } else {
                            if (fprivateKeyEntry != null) {
                                privateKey = fprivateKeyEntry.getPrivateKey();
                            } else {
                                Log.e(TAG, "privateKeyEntry is null");
                            }
                        }
                        return privateKey;
                    }
                };
                sslContext = SSLContext.getInstance("TLS");
                // Null trust managers and a null random make SSLContext use the installed
                // defaults, so server certificates are checked against the platform trust store.
                sslContext.init(new KeyManager[]{keyManager}, null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sslContext;
    }
}
