package com.lorravik.push.entity;

/**
 * What a local push does when it is opened: a value, its type and how it is announced.
 */
public class LocalPushAction {
    public String val;
    public int tp;
    public Mode mode;

    /**
     * Flags that LocalPushTask packs into one mode number, with isNoDelete as the highest bit.
     */
    public static class Mode {
        public boolean isNoDelete;
        public boolean isWakeUp;
        public boolean isVibration;
        public boolean isBell;
    }
}
