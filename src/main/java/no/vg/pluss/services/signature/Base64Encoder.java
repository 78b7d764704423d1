/*
 * Encodes bytes as standard Base64 with = padding, and can wrap the result into 76-character lines
 * ending in CRLF. encode pads the input with zero bytes to a multiple of three, maps each 24-bit
 * group to four alphabet characters, and then replaces the characters that came only from padding
 * with = signs.
 */
package no.vg.pluss.services.signature;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Base64Encoder {

    private static final int EIGHT_BIT_MAX = 0xFF;
    private static final int SIX_BIT_MAX = 0x3F;
    private static final String CODE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final int SPLIT_LINES_AT = 76;

    public static String encode(byte[] plaintextBytes) throws UnsupportedEncodingException {
        String codedPlaintext = "";

        // Determine how many extra =-signs that we need
        int padNum = getRequiredPadding(plaintextBytes);

        // Make sure our byte count is a multiple of 3 so that there are no missing pieces
        plaintextBytes = Arrays.copyOf(plaintextBytes, plaintextBytes.length + padNum);

        for (int x = 0; x < plaintextBytes.length; x += 3) {
            // Get 24 bits
            int theAccumulatedBits = 0;
            theAccumulatedBits += (plaintextBytes[x] & EIGHT_BIT_MAX) << 16;
            theAccumulatedBits += (plaintextBytes[x + 1] & EIGHT_BIT_MAX) << 8;
            theAccumulatedBits += (plaintextBytes[x + 2] & EIGHT_BIT_MAX);

            // Find six bits and discard the sign bit
            codedPlaintext += CODE_ALPHABET.charAt((theAccumulatedBits >> 18) & SIX_BIT_MAX);
            codedPlaintext += CODE_ALPHABET.charAt((theAccumulatedBits >> 12) & SIX_BIT_MAX);
            codedPlaintext += CODE_ALPHABET.charAt((theAccumulatedBits >> 6) & SIX_BIT_MAX);
            codedPlaintext += CODE_ALPHABET.charAt(theAccumulatedBits & SIX_BIT_MAX);
        }

        // Example: the single byte 0x4D is padded to 4D 00 00, which gives TQAA; padNum is 2, so
        // the last two characters are dropped and == is appended, giving TQ==. Empty input returns
        // an empty string.
        return codedPlaintext.substring(0, codedPlaintext.length() - padNum) + ("==").substring(0, padNum);
    }

    private static int getRequiredPadding(byte[] plaintextBytes) {
        // A length of 4 gives (3 - 1) % 3 = 2, a length of 5 gives 1, and a multiple of three
        // gives 0.
        return (3 - (plaintextBytes.length % 3)) % 3;
    }

    public static String splitLines(String base64CodedData) {
        String split64 = "";

        for (int x = 0; x < base64CodedData.length(); x += SPLIT_LINES_AT) {
            split64 += base64CodedData.substring(x, Math.min(base64CodedData.length(), x + SPLIT_LINES_AT));
            // Every chunk, the last one included, ends in CRLF; 100 characters give a 76-character
            // line and a 24-character line.
            split64 += "\r\n";
        }

        return split64;
    }
}
