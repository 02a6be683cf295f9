/*
 * Encrypts strings with AES in GCM mode under per-alias keys kept as raw bytes in the supplied key
 * store, and leaves decryption to BaseCipher, which calls back into getKey and createParamSpec.
 * Within these classes only encrypt asks getKey to create a missing key, so decrypting for an
 * alias with no stored key returns null.
 */
package crypto;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of EncryptionCipher using AES/GCM encryption.
 */
@SuppressLint("TrulyRandom")
public final class AesGcmCipher extends BaseCipher {
    private final EncryptionCipher.KeyStore keyStore;

    public AesGcmCipher(EncryptionCipher.KeyStore keyStore) {
        super();
        this.keyStore = keyStore;
    }

    @Override
    public EncryptionCipher.EncryptedPayload encrypt(String keyAlias, String plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey key = getKey(keyAlias, true);
        SecureRandom rng = new SecureRandom();
        // A fresh random 12-byte IV per call; it travels in the payload because decryption must
        // use the same bytes.
        byte[] iv = new byte[12];
        rng.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, createParamSpec(iv));
        // Encoded with the charset BaseCipher decodes with, so decrypt gives back the same string.
        byte[] newCipherText = cipher.doFinal(plainText.getBytes(getCharset()));

        return new EncryptionCipher.EncryptedPayload(newCipherText, iv);
    }

    @Override
    public AlgorithmParameterSpec createParamSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    @Override
    public SecretKey getKey(String alias, boolean create) {
        byte[] keyBytes = keyStore.getKey(alias);
        if (keyBytes == null) {
            if (create) {
                SecureRandom rng = new SecureRandom();
                // 16 random bytes make an AES-128 key, stored before use so later calls for the
                // alias find the same key.
                keyBytes = new byte[16];
                rng.nextBytes(keyBytes);
                keyStore.putKey(alias, keyBytes);
            } else {
                throw new IllegalArgumentException("No key was found for the given alias");
            }
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
}
