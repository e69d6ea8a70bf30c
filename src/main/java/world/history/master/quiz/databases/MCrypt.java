/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, deriving a 16-byte key from
 * a password. The String methods convert between UTF-8 text and Base64 and delegate to the
 * byte-array methods. They pass the same key bytes as both key and IV, so text encrypted under one
 * password decrypts only under the same password.
 */
package world.history.master.quiz.databases;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    public static String encrypt(String message, String password)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] data = message.getBytes("UTF-8");
        byte[] keyBytes = getKeyBytes(password);
        // The key bytes also serve as the IV. Padding rounds the output up to the next multiple of
        // 16 bytes: 5 input bytes give 16, and 16 give 32.
        byte[] encrypted = encrypt(data, keyBytes, keyBytes);
        // Base64.DEFAULT inserts line breaks in long output, and decrypt decodes with the same
        // flag, so the two methods pair up.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static byte[] encrypt(byte[] data, byte[] keyBytes, byte[] IV)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParam);
        return cipher.doFinal(data);
    }

    public static String decrypt(String message, String password)
            throws GeneralSecurityException, IOException {
        // The BadPaddingException and other exceptions thrown by the byte version are all
        // GeneralSecurityExceptions, so the narrower throws clause here covers them.
        byte[] data = Base64.decode(message, Base64.DEFAULT);
        byte[] keyBytes = getKeyBytes(password);
        byte[] decrypted = decrypt(data, keyBytes, keyBytes);
        return new String(decrypted, "UTF-8");
    }

    public static byte[] decrypt(byte[] data, byte[] keyBytes, byte[] IV)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivParam);
        return cipher.doFinal(data);
    }

    // Pads or truncates the password's UTF-8 bytes to a 16-byte AES key
    private static byte[] getKeyBytes(String key)
            throws UnsupportedEncodingException {
        // A 5-byte password fills the first 5 bytes and leaves 11 zero bytes; a 20-byte password
        // keeps only its first 16 bytes.
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes("UTF-8");
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
                Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

}
