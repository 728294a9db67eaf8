package com.samsung.multiscreen.msf20;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.CertificateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

import standin.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's upgrade: the system's broadcast that the app was replaced reaches the receiver the manifest names,
 * which removes the art TV's client certificates from the phone's key store.
 */
@RunWith(RobolectricTestRunner.class)
public class OnAppUpgradeReceiverTest {

    @Test
    public void theReplacedBroadcastRemovesTheClientCertificates() throws Exception {
        Host.setUpPhone();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // A key and its certificate, as pairing with the art TV leaves them.
        KeyStore pair = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/standin/web/web.p12")) {
            pair.load(in, "standin".toCharArray());
        }
        String alias = pair.aliases().nextElement();
        Key key = pair.getKey(alias, "standin".toCharArray());
        Certificate[] chain = pair.getCertificateChain(alias);
        keyStore.setKeyEntry(CertificateHelper.KSTORE_UNSIGNED_CERT_ALIAS, key, null, chain);
        keyStore.setCertificateEntry(CertificateHelper.KSTORE_SIGNED_CERT_ALIAS, chain[0]);
        assertTrue(keyStore.containsAlias(CertificateHelper.KSTORE_UNSIGNED_CERT_ALIAS));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(keyStore.containsAlias(CertificateHelper.KSTORE_UNSIGNED_CERT_ALIAS));
        assertFalse(keyStore.containsAlias(CertificateHelper.KSTORE_SIGNED_CERT_ALIAS));
    }
}
