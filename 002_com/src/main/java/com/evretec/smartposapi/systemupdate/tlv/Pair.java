package com.evretec.smartposapi.systemupdate.tlv;

/**
 * A key and its value; the TLV maps hold (length, value) pairs under each tag, and
 * TlvUtil.unpackArray gives (tag, value) pairs.
 */
public class Pair<K, V> {
    private K key;
    private V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
