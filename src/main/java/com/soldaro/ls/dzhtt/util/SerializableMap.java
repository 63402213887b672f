/*
 * Wraps a copy of a string map so it can be serialized; the field is a HashMap because HashMap,
 * unlike the Map interface, is Serializable.
 */
package com.soldaro.ls.dzhtt.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a string map through a Bundle.
 */
public class SerializableMap implements Serializable {
    private final HashMap<String, String> map;

    public SerializableMap(Map<String, String> map) {
        this.map = new HashMap<String, String>(map);
    }

    public Map<String, String> getMap() {
        // Returns the stored copy itself, so edits made through it change this object.
        return map;
    }
}
