/*
 * Decrypts AES/GCM string payloads for subclasses: decrypt builds the parameters from the
 * payload's IV through createParamSpec, fetches an existing key through getKey, decrypts, and
 * decodes the bytes as UTF-8, the charset subclasses read from getCharset when encoding. A missing
 * key or a failed decryption gives null instead of an exception.
 */
package crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Base implementation of EncryptionCipher which decrypts AES/GCM payloads and leaves
 * the key and parameter handling to subclasses.
 */
public abstract class BaseCipher implements EncryptionCipher {

    private final Charset charset = StandardCharsets.UTF_8;

    @Override
    public String decrypt(String keyAlias, EncryptionCipher.EncryptedPayload encryptedData)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            NoSuchPaddingException {
        IdentityStringTransform transform = IdentityStringTransform.INSTANCE;
        String result = null;
        Cipher cipher;
        byte[] newPlainText;
        // IllegalArgumentException from any step in this block, such as AesGcmCipher.getKey
        // finding no key for the alias, ends decrypt with null; other exceptions propagate.
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            AlgorithmParameterSpec spec = createParamSpec(encryptedData.getIv());
            // Passing false means decrypt never creates a key for an unknown alias.
            cipher.init(Cipher.DECRYPT_MODE, getKey(keyAlias, false), spec);
            newPlainText = null;
        } catch (IllegalArgumentException e) {
            return result;
        }
        try {
            // Any exception from doFinal, such as a failed authentication check, is swallowed and
            // leaves newPlainText null.
            newPlainText = cipher.doFinal(encryptedData.getCipherText());
        } catch (Exception e) {
            // a payload that fails to decrypt yields null
        }
        if (newPlainText != null) {
            // Decoded with the same UTF-8 charset used for encoding, then passed through the
            // identity transform unchanged.
            result = transform.invoke(new String(newPlainText, charset));
        }
        return result;
    }

    protected final Charset getCharset() {
        return charset;
    }

    /**
     * Creates an algorithm-specific set of parameters for encryption/decryption operation.
     */
    public abstract AlgorithmParameterSpec createParamSpec(byte[] iv);

    /**
     * Returns an algorithm-specific key.
     */
    public abstract SecretKey getKey(String alias, boolean create) throws InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException;
}
