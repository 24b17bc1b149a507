package billing;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's RSA public key. */
public class Security {
    /**
     * True when signature is a valid SHA1withRSA signature of signedData for the Base64 X.509 key.
     * A key or signature that can't be read throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // verify returns false for a readable signature that does not match. Only unreadable input
        // throws, so false and IOException mean different things to callers.
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The bytes come from the platform default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 surfaces as IllegalArgumentException and is wrapped here, so callers
            // catch only IOException.
            throw new IOException("Invalid key or signature", e);
        }
    }
}
