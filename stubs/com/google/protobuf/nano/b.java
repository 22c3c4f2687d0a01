package com.google.protobuf.nano;

/**
 * Stand-in for the protobuf-nano runtime, written for this project: the message base class under
 * the name the proto files use. The wire encoding is handed on to protobuf-java.
 */
public abstract class b {

    /**
     * The message's serialised size as last computed, -1 while not computed.
     */
    protected volatile int D = -1;

    /**
     * Size of the base part. No unknown fields are kept, so it is empty.
     */
    protected int a() {
        return 0;
    }

    /**
     * Writes the base part, which is empty.
     */
    public void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
    }

    /**
     * Serialises the message into a buffer of exactly its computed size.
     */
    public static byte[] toByteArray(b message) {
        message.D = message.a();
        byte[] result = new byte[message.D];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(result);
        try {
            message.a(output);
        } catch (CodedOutputByteBufferNano.OutOfSpaceException e) {
            throw new IllegalStateException("Message wrote more than its computed size", e);
        }
        output.out.checkNoSpaceLeft();
        return result;
    }
}
