/*
 * Computes an HMAC-SHA256 over the UTF-8 bytes of a string, keyed with the UTF-8 bytes of
 * PRIVATE_KEY. It returns the 32-byte result Base64 encoded without line breaks, always 44
 * characters ending in one =.
 */
package no.vg.pluss.services.signature;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs strings with an HMAC-SHA256 key and returns the Base64 encoded result.
 */
public class Signer {

    public static final String PUBLIC_KEY = "PLACEHOLDER_PUBLIC_KEY";
    public static final String PRIVATE_KEY = "PLACEHOLDER_PRIVATE_KEY";
    private static final String ALGORITHM = "HmacSHA256";
    private static final String ENCODING = "UTF-8";




    private String createSignature(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {

        final byte[] inputBytes = url.getBytes(ENCODING);
        // getEncrypter builds a new Mac on every call, so no MAC state carries over between
        // signatures.
        final byte[] outputBytes = getEncrypter().doFinal(inputBytes);
        return Base64Encoder.encode(outputBytes);
    }

    private Mac getEncrypter() throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {

        Mac mac = Mac.getInstance(ALGORITHM);
        // The key bytes depend on ENCODING, so changing it or PRIVATE_KEY changes every signature.
        Key privateKey = new SecretKeySpec(PRIVATE_KEY.getBytes(ENCODING), ALGORITHM );
        mac.init(privateKey);
        return mac;
    }

    public String getSignature(String url) throws SignatureFailureException {

        try {
            // The parameter is reused to hold the signature; each of the three checked failures is
            // wrapped in SignatureFailureException.
            url = createSignature(url);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureFailureException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SignatureFailureException(e);
        } catch (InvalidKeyException e) {
            throw new SignatureFailureException(e);
        }

        return url;
    }
}
