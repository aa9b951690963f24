/*
 * Encrypts and decrypts strings with AES, using a key that is either generated fresh or supplied
 * as a hex string, so two peers holding the same hex key can exchange text. Each instance
 * initialises two ciphers from SecurityManager.getAESCipher once, one for each direction, with the
 * same key and an all-zero IV, and reuses them on every call. Ciphertext travels as Base64 text,
 * and the key is shared as hex through getSecretKey.
 */
package com.eltatro.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import proximity.debug.Debug;

public class SymmetricCrypter {

    public SymmetricCrypter() {

        SecretKey aesKey = generateKey();
        // Field initialisers run before this body, so keySize is already 128 here and the IV is
        // 128 / 8 = 16 bytes.
        aesIV = new byte[keySize / 8];
        Arrays.fill(aesIV, (byte)0);
        aesEncryptCipher = SecurityManager.getAESCipher();
        aesDecryptCipher = SecurityManager.getAESCipher();

        // A failed init is only printed, so the instance is still built with its ciphers
        // uninitialised.
        try {
            aesEncryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(aesIV));
            aesDecryptCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(aesIV));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        
        // A 128-bit key is 16 bytes and so 32 hex characters, which the hex-key constructor
        // accepts back.
        secretKey = new String(Hex.encodeHex(aesKey.getEncoded()));
        Debug.println("SymmetricCrypter::SymmetricCrypter(): aesKey generated");
    }

    public SymmetricCrypter(String hexKey) {

        aesIV = new byte[keySize / 8];
        Arrays.fill(aesIV, (byte)0);
        aesEncryptCipher = SecurityManager.getAESCipher();
        aesDecryptCipher = SecurityManager.getAESCipher();

        try {
            
            // A malformed hex string throws DecoderException here, before either cipher is
            // initialised.
            SecretKey aesKey = new SecretKeySpec(Hex.decodeHex(hexKey.toCharArray()), "AES");

            aesEncryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(aesIV));
            aesDecryptCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(aesIV));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        
        secretKey = hexKey;
        Debug.println("SymmetricCrypter::SymmetricCrypter(hexKey): aesKey set");
    }
    
    public String getSecretKey() {
        return secretKey;
    }

    public String decrypt(String cipherText) {

        String text = null;
        try {
            // Undoes encrypt by Base64-decoding the text and rebuilding the String with the
            // platform default charset. It returns null when the block size or padding is
            // rejected.
            text = new String(aesDecryptCipher.doFinal(Base64.decodeBase64(cipherText.getBytes())));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        
        return text;
    }

    public String encrypt(String text) {

        String cipherText = null;
        try {
            cipherText = new String(Base64.encodeBase64(aesEncryptCipher.doFinal(text.getBytes())));
            Debug.println("SymmetricCrypter::encrypt: ciphertext = " + cipherText);
            // This uses the separate decrypt cipher, so the encrypt cipher's state is not touched.
            Debug.println("SymmetricCrypter::encrypt: plaintext = " + decrypt(cipherText));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return cipherText;
    }

    private SecretKey generateKey() {

        SecretKey key = null;
        try {
            // Needs the SUN provider for SHA1PRNG and the BC provider for AES; if either is
            // missing, the exception is printed and null is returned.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            KeyGenerator keyGen = KeyGenerator.getInstance("AES", "BC");
            keyGen.init(keySize, random);
            key = keyGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        
        return key;
    }

    private int keySize = 128;
    private byte[] aesIV;
    private Cipher aesEncryptCipher = null;
    private Cipher aesDecryptCipher = null;
    private String secretKey = null;
}
