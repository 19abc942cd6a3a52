/*
 * Encrypts strings with an RSA public key built once, at class load, from the modulus and exponent
 * in IXAppConfigs, and returns the ciphertext as uppercase hex. The input bytes are split into
 * chunks of the modulus byte length minus 11, the PKCS#1 v1.5 padding overhead. Each chunk is
 * encrypted on its own and the hex pieces are joined in order. Any failure is logged and yields an
 * empty string.
 */
package com.ixbevan.pay.util;

import com.ixbevan.pay.app.IXAppConfigs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    /**
     * If building the key fails it stays null, and every encrypt call then throws inside
     * encryptChunked, which encrypt catches, so it returns the empty result.
     */
    private static final RSAPublicKey publicKey = loadPublicKey();

    public static String encrypt(String data) {
        String encryptedData = "";
        try {
            encryptedData = encryptChunked(data, publicKey);
            LogUtils.log("RSAUtils", "encode: ", encryptedData);
        } catch (Exception e) {
            LogUtils.log("RSAUtils", e);
        } catch (Error e) {
            LogUtils.log("RSAUtils", e);
        }

        return encryptedData;
    }

    private static String encryptChunked(String data, RSAPublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Each chunk holds at most bitLength/8 - 11 bytes. For a 1024-bit modulus that is 117
        // bytes, so a 300-byte input becomes chunks of 117, 117 and 66. getBytes uses the platform
        // default charset.
        byte[][] chunks = splitByLength(data.getBytes(), key.getModulus().bitLength() / 8 - 11);
        String encryptedData = "";
        for (byte[] chunk : chunks) {
            // Each encrypted block is as long as the modulus in bytes, so every chunk adds the
            // same number of hex digits, 256 for a 1024-bit key, and the output can be cut back
            // into blocks at that width.
            encryptedData += toHex(cipher.doFinal(chunk));
        }
        return encryptedData;
    }
    
    private static String toHex(byte[] bytes) {
        char[] data = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) { 
            // Writes the high nibble first, then the low one, each mapped to 0-9 or A-F; byte 0x3C
            // becomes "3C".
            char digit = (char) (((bytes[i] & 0xF0) >> 4) & 0xF);
            data[i*2] = (char) (digit > 9 ?('A' + digit - 10 ) : ('0' + digit));
            digit = (char) (bytes[i] & 0xF);
            data[i*2 + 1] = (char) (digit > 9 ? ('A' + digit - 10) : ('0' + digit));
        }
        
        return new String(data);
    }

    private static RSAPublicKey loadPublicKey() {
        return buildPublicKey(IXAppConfigs.getIxbevanModulus(), IXAppConfigs.getIxbevanPubexp());
    }

    private static RSAPublicKey buildPublicKey(String modulus, String exponent) {
        RSAPublicKey publicKey = null;
        try {
            // Both strings are read as base-10; a non-numeric value throws, is logged, and leaves
            // the returned key null.
            BigInteger bigModulus = new BigInteger(modulus);
            BigInteger bigExponent = new BigInteger(exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(bigModulus, bigExponent);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            LogUtils.log("RSAUtils", e);
        }

        return publicKey;
    }

    private static byte[][] splitByLength(byte[] s, int length) {
        // Produces the full chunks plus one shorter tail when the length does not divide evenly:
        // 10 bytes with length 4 give [0,4), [4,8), [8,10). An empty input gives no chunks, so
        // encrypt returns an empty string. A length of 0 throws ArithmeticException here.
        int fullChunks = s.length / length;
        int remainder = s.length % length;
        byte[][] results = new byte[fullChunks + (remainder != 0 ? 1 : 0)][];
        for (int i = 0; i < results.length; i++) {
            if (i == results.length - 1 && remainder != 0) {
                results[i] = Arrays.copyOfRange(s, i * length, i * length + remainder);
            } else {
                results[i] = Arrays.copyOfRange(s, i * length, i * length + length);
            } 
        }

        return results;
    }

}
