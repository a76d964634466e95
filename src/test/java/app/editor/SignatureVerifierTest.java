/*
 * Tests SignatureVerifier.verify(key, data, signature) with one key pair made fresh for the class.
 * DATA is signed with SHA1withRSA, and the public key and signature are Base64-encoded; those are
 * the inputs verify accepts. Changed data, a signature that is not Base64 or is empty, an empty
 * key, or null data all make verify return false. The key "AAAA" makes it throw IOException
 * instead.
 */
package app.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    private static final String DATA = "{\"orderId\":\"1\",\"productId\":\"pro\"}";
    private static String publicKey;
    private static String signature;

    @BeforeClass
    public static void signWithFreshKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key generation is slow, so it runs once in @BeforeClass and every test shares the static
        // key and signature.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes());
        signature = Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void acceptsDataSignedWithTheKey() throws IOException {
        assertTrue(SignatureVerifier.verify(publicKey, DATA, signature));
    }

    @Test
    public void refusesChangedDataBadSignatureOrEmptyArgument() throws IOException {
        // Appending one space changes the signed bytes, so the signature over the original DATA no
        // longer matches.
        assertFalse(SignatureVerifier.verify(publicKey, DATA + " ", signature));
        assertFalse(SignatureVerifier.verify(publicKey, DATA, "not base64!"));
        assertFalse(SignatureVerifier.verify(publicKey, DATA, ""));
        assertFalse(SignatureVerifier.verify("", DATA, signature));
        assertFalse(SignatureVerifier.verify(publicKey, null, signature));
    }

    @Test
    public void badKeyThrowsIOException() {
        assertThrows(IOException.class, () -> SignatureVerifier.verify("AAAA", DATA, signature));
    }
}
