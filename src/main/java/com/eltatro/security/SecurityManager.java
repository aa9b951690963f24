/*
 * Holds the user's RSA key pair and the crypto helpers around it. The pair is made on first use
 * and kept in the working directory (public.key, private.key, Base64 text), so the fingerprint
 * derived from the public key stays the same from one start to the next. Keys, ciphertexts and
 * signatures travel as Base64 text. The BouncyCastle provider is registered here, since
 * SymmetricCrypter asks for "BC".
 */
package com.eltatro.security;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import proximity.debug.Debug;

/**
 * RSA keys, signatures and ciphers of the user
 */
public class SecurityManager {

    private static final File publicKeyFile = new File("public.key");
    private static final File privateKeyFile = new File("private.key");

    private static String publicKey;
    private static PrivateKey privateKey;

    static {
        Security.addProvider(new BouncyCastleProvider());
        try {
            if (publicKeyFile.exists() && privateKeyFile.exists()) {
                publicKey = new String(Files.readAllBytes(publicKeyFile.toPath()), StandardCharsets.US_ASCII).trim();
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                        Base64.decodeBase64(Files.readAllBytes(privateKeyFile.toPath()))));
                Debug.println("SecurityManager: key pair loaded");
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                KeyPair pair = generator.generateKeyPair();
                publicKey = new String(Base64.encodeBase64(pair.getPublic().getEncoded()), StandardCharsets.US_ASCII);
                privateKey = pair.getPrivate();
                Files.write(publicKeyFile.toPath(), publicKey.getBytes(StandardCharsets.US_ASCII));
                Files.write(privateKeyFile.toPath(), Base64.encodeBase64(privateKey.getEncoded()));
                Debug.println("SecurityManager: key pair generated");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SecurityManager() {
    }

    /**
     * @return the own public key as Base64 text
     */
    public static String getPublicKey() {
        return publicKey;
    }

    private static PublicKey toPublicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(key.getBytes())));
    }

    /**
     * encrypts text for the owner of the given public key
     * @return Base64 ciphertext, null on error
     */
    public static String encryptText(String text, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
            return new String(Base64.encodeBase64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * decrypts text encrypted for the own public key
     * @return plaintext, null on error
     */
    public static String decryptText(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.decodeBase64(cipherText.getBytes())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * signs text with the own private key
     * @return Base64 signature, null on error
     */
    public static String getSignature(String text) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(privateKey);
            signer.update(text.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encodeBase64(signer.sign()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return whether signature is a valid signature of text by the owner of publicKey
     */
    public static boolean checkSignature(String text, String signature, String publicKey) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(toPublicKey(publicKey));
            verifier.update(text.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decodeBase64(signature.getBytes()));
        } catch (Exception e) {
            Debug.println("SecurityManager:checkSignature: " + e);
            return false;
        }
    }

    /**
     * @return a fresh AES cipher in CBC mode with PKCS5 padding from the BouncyCastle provider
     */
    public static Cipher getAESCipher() {
        try {
            return Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
