package com.google.protobuf.nano;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import java.io.IOException;

/**
 * Stand-in for the protobuf-nano runtime, written for this project: field sizes and writers under
 * the names the proto files use, the encoding itself delegated to protobuf-java's
 * CodedOutputStream over a fixed byte array.
 */
public final class CodedOutputByteBufferNano {

    /**
     * Thrown when a write does not fit in the buffer.
     */
    public static class OutOfSpaceException extends IOException {
        OutOfSpaceException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    final CodedOutputStream out;

    private CodedOutputByteBufferNano(byte[] buffer) {
        out = CodedOutputStream.newInstance(buffer);
    }

    public static CodedOutputByteBufferNano newInstance(byte[] buffer) {
        return new CodedOutputByteBufferNano(buffer);
    }

    public static int b(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    public static int b(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    public static int b(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    public static int b(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    public static int b(int field, double value) {
        return CodedOutputStream.computeDoubleSize(field, value);
    }

    /**
     * Computes the nested message's size and caches it in its D for the write that follows.
     */
    public static int b(int field, b value) {
        value.D = value.a();
        return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeUInt32SizeNoTag(value.D) + value.D;
    }

    // An array-backed CodedOutputStream throws no IOException but its own OutOfSpaceException.

    public void a(int field, String value) throws OutOfSpaceException {
        try {
            out.writeString(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void a(int field, boolean value) throws OutOfSpaceException {
        try {
            out.writeBool(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void a(int field, long value) throws OutOfSpaceException {
        try {
            out.writeInt64(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void a(int field, int value) throws OutOfSpaceException {
        try {
            out.writeInt32(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void a(int field, double value) throws OutOfSpaceException {
        try {
            out.writeDouble(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    /**
     * Writes a nested message with the size its b(field, value) cached, computing it if none was.
     */
    public void a(int field, b value) throws OutOfSpaceException {
        if (value.D < 0) {
            value.D = value.a();
        }
        try {
            out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            out.writeUInt32NoTag(value.D);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
        value.a(this);
    }
}
