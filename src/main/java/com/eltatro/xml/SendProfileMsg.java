/*
 * A serializable message that carries a fingerprint, a profile version and a size. Its static
 * factory turns these values into XML text for sending.
 */
package com.eltatro.xml;

import java.io.Serializable;

/**
 * announces a profile response that follows over TCP, with its length
 */
public class SendProfileMsg implements Serializable
{
    String fingerprint;
    int version;
    int size;

    public SendProfileMsg() {
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Fills a new message with the three values and returns XMLHandler's XML form of it. The
     * length argument is stored as the size.
     */
    public static String sendProfileMsg(String fingerprint, int version, int length) {

        SendProfileMsg msg = new SendProfileMsg();
        msg.setFingerprint(fingerprint);
        msg.setVersion(version);
        msg.setSize(length);

        return XMLHandler.getXMLFromObject(msg);
    }
}
