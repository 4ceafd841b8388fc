/*
 * Checks that a string was signed with the private key matching a given public key.
 * verifySignature rejects empty input, then parsePublicKey turns the Base64 X.509 key into a
 * PublicKey and checkSignature tests the Base64 signature over the data. Algorithm names and log
 * messages come from StringLookup.decode when the class loads. Most bad input yields false with a
 * log entry, while a missing algorithm is rethrown as an unchecked RuntimeException.
 */
package billing;

import ad.strings.StringLookup;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    public static final String logTag = StringLookup.decode("", "");
    public static final String keyAlgorithm = StringLookup.decode("", "");
    public static final String signatureAlgorithm = StringLookup.decode("", "");

    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null as empty, so a null or empty key, data or signature
        // returns false before any parsing.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            try {
                PublicKey key = parsePublicKey(base64PublicKey);
                return checkSignature(key, signedData, signature);
            } catch (IOException e) {
                Log.e(logTag, StringLookup.decode("", "") + e.getMessage());
                return false;
            }
        } else {
            Log.w(logTag, StringLookup.decode("", ""));
            return false;
        }
    }

    public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT; the decoded bytes must form an X.509 SubjectPublicKeyInfo
            // encoding for the key algorithm.
            byte[] encodedKey = Base64.decode(base64PublicKey, 0);
            return KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = StringLookup.decode("", "") + e;
            Log.w(logTag, msg);
            // Wrapping the spec error in an IOException lets verifySignature turn it into false.
            throw new IOException(msg);
        }
    }

    public static Boolean checkSignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w(logTag, StringLookup.decode("", ""));
            return false;
        }

        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signer must have encoded the data
            // the same way for the check to pass.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(logTag, StringLookup.decode("", ""));
                return false;
            } else {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(logTag, StringLookup.decode("", ""));
        } catch (SignatureException e) {
            Log.e(logTag, StringLookup.decode("", ""));
        }
        // This line is reached only after an InvalidKeyException or SignatureException, so no path
        // returns null.
        return Boolean.FALSE;
    }
}
