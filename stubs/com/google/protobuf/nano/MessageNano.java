package com.google.protobuf.nano;

/**
 * Stand-in for the protobuf-nano runtime, written for this project: the message base class. The
 * wire encoding is handed on to protobuf-java.
 */
public abstract class MessageNano {

    /**
     * The message's serialised size as last computed, -1 while not computed.
     */
    protected volatile int cachedSize = -1;

    /**
     * Size of the base part. No unknown fields are kept, so it is empty.
     */
    protected int computeSerializedSize() {
        return 0;
    }

    /**
     * Writes the base part, which is empty.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
    }

    /**
     * Serialises the message into a buffer of exactly its computed size.
     */
    public static byte[] toByteArray(MessageNano message) {
        message.cachedSize = message.computeSerializedSize();
        byte[] result = new byte[message.cachedSize];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(result);
        try {
            message.writeTo(output);
        } catch (CodedOutputByteBufferNano.OutOfSpaceException e) {
            throw new IllegalStateException("Message wrote more than its computed size", e);
        }
        output.out.checkNoSpaceLeft();
        return result;
    }
}
