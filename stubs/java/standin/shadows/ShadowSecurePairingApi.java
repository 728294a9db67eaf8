package standin.shadows;

import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import org.json.simple.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import standin.tv.PinPairingTv;

/**
 * Stand-in for the native pairing library behind SecurePairingApi ("pairinglib-jni"), which these
 * machines lack. It speaks the phone's side of the stand-in TV's PIN pairing (standin.tv.PinPairingTv):
 * clientstep1 starts a key agreement, clientstep2 answers the TV's key with the proof that the phone
 * holds the key made with the PIN, clientstep3 checks the TV's proof and gives the session
 * ({"session_id","session_key"}), or "" when the TV is not the one that knows the PIN. encryptbody1 and
 * decryptbody1 encrypt and decrypt with the session key (AES), as the TV does.
 */
@Implements(value = SecurePairingApi.class, isInAndroidSdk = false)
public class ShadowSecurePairingApi {

    private static KeyPair phoneKeys;
    private static String tvKey;
    private static byte[] pairingKey;

    @Implementation
    protected synchronized String clientstep1(String pinCode) throws GeneralSecurityException {
        phoneKeys = PinPairingTv.keyPair();
        pairingKey = null;
        return PinPairingTv.wrap(Map.of("phone_key", PinPairingTv.encode(phoneKeys)));
    }

    @Implementation
    protected synchronized String clientstep2(String step1Content, String pinCode) throws GeneralSecurityException {
        tvKey = PinPairingTv.authData(step1Content).get("tv_key");
        pairingKey = PinPairingTv.pairingKey(phoneKeys.getPrivate(), tvKey, pinCode);
        return PinPairingTv.wrap(Map.of("phone_proof",
                PinPairingTv.proof(pairingKey, "phone", PinPairingTv.encode(phoneKeys), tvKey)));
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected synchronized String clientstep3(String content) throws GeneralSecurityException {
        Map<String, String> authData = PinPairingTv.authData(content);
        if (pairingKey == null || !PinPairingTv.proof(pairingKey, "tv", PinPairingTv.encode(phoneKeys), tvKey)
                .equals(authData.get("tv_proof"))) {
            return "";
        }
        JSONObject session = new JSONObject();
        session.put("session_id", Integer.valueOf(authData.get("session_id")));
        session.put("session_key", PinPairingTv.sessionKey(pairingKey));
        return session.toJSONString();
    }

    @Implementation
    protected byte[] encryptbody1(byte[] serialNumber, byte[] serverStep1Text, int counter)
            throws GeneralSecurityException {
        return PinPairingTv.crypt(Cipher.ENCRYPT_MODE, new String(serialNumber), Arrays.copyOf(serverStep1Text, counter));
    }

    @Implementation
    protected byte[] decryptbody1(byte[] serialNumber, byte[] serverStep1Text, int counter)
            throws GeneralSecurityException {
        return PinPairingTv.crypt(Cipher.DECRYPT_MODE, new String(serialNumber), Arrays.copyOf(serverStep1Text, counter));
    }

    @Resetter
    public static synchronized void reset() {
        phoneKeys = null;
        tvKey = null;
        pairingKey = null;
    }
}
