/*
 * Binds a pairing session to the secure pairing API so that strings can be encrypted and decrypted
 * with that session's key. encrypt passes the text's bytes and the session key to the API, then
 * writes the cipher bytes as a bracketed, comma-separated list of unsigned values. decrypt parses
 * that same list back into bytes before calling the API. Each side therefore only reads text in
 * the form the other writes.
 */
package com.samsung.smartview.service.emp.spi.secure;

import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.util.Arrays;
import java.util.logging.Logger;

public class PairingSecureContext implements SecureContext {
    private static final int UN_SIGN_INT_MASK = 0xFF;

    private final Logger logger = Logger.getLogger(PairingSecureContext.class.getName());
    private final ISecurePairingApi securePairingApi;
    private final PairingInfo pairingInfo;

    public PairingSecureContext(PairingInfo pairingInfo, ISecurePairingApi securePairingApi) {
        this.pairingInfo = pairingInfo;
        this.securePairingApi = securePairingApi;
    }

    @Override
    public int getId() {
        return pairingInfo.getSessionInfo().getSessionId();
    }

    @Override
    public String encrypt(String contentToEncrypt) {
        logger.fine("contentToEncrypt = " + contentToEncrypt);
        final byte[] content = contentToEncrypt.getBytes();
        final byte[] encryptedContent =
                securePairingApi.encryptbody1(pairingInfo.getSessionInfo().getSessionKey().getBytes(), content,
                        content.length);
        // Java bytes are signed, so each value is widened through the mask first. For example,
        // cipher bytes {-1, 16} become ints {255, 16}.
        final int[] unsignedBytes = new int[encryptedContent.length];
        for (int i = 0; i < unsignedBytes.length; i++) {
            unsignedBytes[i] = unsignedToBytes(encryptedContent[i]);
        }
        // Arrays.toString gives "[255, 16]", and removing spaces yields "[255,16]".
        return Arrays.toString(unsignedBytes).replace(" ", "");
    }

    @Override
    public String decrypt(String encryptedContent) {
        logger.fine("contentToDecrypt = " + encryptedContent);
        // Drops the first and last characters, which are the brackets, then splits on commas.
        // "[255,16]" becomes {"255", "16"}.
        final String[] data = encryptedContent.substring(1, encryptedContent.length() - 1).split(",");
        final byte[] content = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // byteValue keeps the low eight bits, so 255 turns back into -1. This undoes
            // unsignedToBytes.
            content[i] = Integer.valueOf(data[i].trim()).byteValue();
        }
        final byte[] decryptedContent =
                securePairingApi.decryptbody1(pairingInfo.getSessionInfo().getSessionKey().getBytes(), content,
                        content.length);
        return new String(decryptedContent);
    }


    /**
     * Masks to the range 0..255. For example, -1 (0xFF) gives 255 and 16 stays 16.
     */
    public static int unsignedToBytes(byte b) {
        return b & UN_SIGN_INT_MASK;
    }
}
