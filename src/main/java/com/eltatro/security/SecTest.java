/*
 * Runs three round trips from main and prints each ciphertext and the recovered plaintext. The
 * first encrypts text under SecurityManager's own public key and decrypts it with SecurityManager.
 * The second passes text between two SymmetricCrypter instances that share one hex key. The third
 * sends a 16-character string of asterisks through the public-key path again.
 */
package com.eltatro.security;

import java.util.Arrays;

public class SecTest {

    public static void main(String[] args) {

        System.out.println("Test1:");
        System.out.println("PublicKey: " + SecurityManager.getPublicKey());

        String ciphertext = SecurityManager.encryptText("Just a test!", SecurityManager.getPublicKey());
        System.out.println("Ciphertext: " + ciphertext);

        String plaintext = SecurityManager.decryptText(ciphertext);
        System.out.println("Plaintext: " + plaintext);

        System.out.println("Test2:");
        SymmetricCrypter senderCrypter = new SymmetricCrypter();
        // The second crypter is built from the first one's hex key, so it holds the same AES key
        // and the same all-zero IV and can decrypt what the first encrypts.
        SymmetricCrypter destinationCrypter = new SymmetricCrypter(senderCrypter.getSecretKey());

        ciphertext = senderCrypter.encrypt("Just a test!");
        System.out.println("Ciphertext: " + ciphertext);

        plaintext = destinationCrypter.decrypt(ciphertext);
        System.out.println("Plaintext: " + plaintext);

        System.out.println("Test3:");
        char[] buffer = new char[16];
        Arrays.fill(buffer, '*');

        ciphertext = SecurityManager.encryptText(new String(buffer), SecurityManager.getPublicKey());
        System.out.println("Ciphertext: " + ciphertext);

        plaintext = SecurityManager.decryptText(ciphertext);
        System.out.println("Plaintext: " + plaintext);
    }
}
