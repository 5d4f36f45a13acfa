/*
 * Stand-in for the JarBull game framework's records (the framework itself can't be had): only what
 * this game calls.
 */
package com.jarbull.jbf;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * String values by key, kept as "key=value" lines in the first record of a RecordStore so they
 * outlive a run.
 */
public final class Records {

    private final String storeName;
    private Hashtable values;

    Records(String storeName) {
        this.storeName = storeName;
    }

    public String get(String key) {
        return (String) load().get(key);
    }

    public void put(String key, String value) {
        load().put(key, value);
        save();
    }

    public void remove(String key) {
        load().remove(key);
        save();
    }

    private Hashtable load() {
        if (values == null) {
            String text = "";
            try {
                RecordStore store = RecordStore.openRecordStore(storeName, true);
                if (store.getNumRecords() > 0) {
                    text = new String(store.getRecord(1));
                }
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            values = GameManager.parse(text);
        }
        return values;
    }

    private void save() {
        StringBuffer text = new StringBuffer();
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            text.append(key).append('=').append(values.get(key)).append('\n');
        }
        byte[] data = text.toString().getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
