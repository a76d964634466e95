package app.editor;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class SignatureVerifier {


    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey decodePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo encoding of an RSA key.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide an RSA KeyFactory, so this is turned into an
            // unchecked exception.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey        public key used for verifying
     * @param signedData       signed data
     * @param signature        Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        // Returns false instead of throwing when the signature is not valid Base64, the key is
        // unusable, or verification fails.
        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            // SHA1withRSA is RSA PKCS#1 v1.5 over a SHA-1 digest, so the signer must use the same
            // scheme.
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Uses the platform default charset, which must match the bytes that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // This should never happen because signature scheme is hardcoded.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }
        return false;
    }


    /**
     * Verifies that the data was signed with the given signature.
     * Returns false if any of the arguments is empty.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed string
     * @param signature the Base64-encoded signature for the data
     * @throws IOException if the key specification is invalid
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        boolean verified = false;
        // TextUtils.isEmpty is true for null as well as "", so any missing argument gives false
        // without decoding the key.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key = decodePublicKey(base64PublicKey);
            verified = verifySignature(key, signedData, signature);
        }
        return verified;
    }
}
