package com.google.protobuf.nano;

/**
 * Stand-in for the protobuf-nano runtime, written for this project: the lock the messages' lazy
 * empty arrays are created under.
 */
public final class InternalNano {

    public static final Object LAZY_INIT_LOCK = new Object();

    private InternalNano() {
    }
}
