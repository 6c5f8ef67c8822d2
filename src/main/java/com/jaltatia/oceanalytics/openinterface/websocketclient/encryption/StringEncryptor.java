/*
 * Contract for turning a string into cipher text and decrypting it back.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.encryption;

public interface StringEncryptor {

    String encrypt(String plainText);

    String decrypt(String cipherText);

}
