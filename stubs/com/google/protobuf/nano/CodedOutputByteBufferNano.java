package com.google.protobuf.nano;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import java.io.IOException;

/**
 * Stand-in for the protobuf-nano runtime, written for this project: field sizes and writers, the
 * encoding itself delegated to protobuf-java's CodedOutputStream over a fixed byte array.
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

    public static int computeStringSize(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    public static int computeBoolSize(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    public static int computeInt64Size(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    public static int computeInt32Size(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    public static int computeDoubleSize(int field, double value) {
        return CodedOutputStream.computeDoubleSize(field, value);
    }

    /**
     * Computes the nested message's size and caches it in its cachedSize for the write that follows.
     */
    public static int computeMessageSize(int field, MessageNano value) {
        value.cachedSize = value.computeSerializedSize();
        return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeUInt32SizeNoTag(value.cachedSize) + value.cachedSize;
    }

    // An array-backed CodedOutputStream throws no IOException but its own OutOfSpaceException.

    public void writeString(int field, String value) throws OutOfSpaceException {
        try {
            out.writeString(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeBool(int field, boolean value) throws OutOfSpaceException {
        try {
            out.writeBool(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeInt64(int field, long value) throws OutOfSpaceException {
        try {
            out.writeInt64(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeInt32(int field, int value) throws OutOfSpaceException {
        try {
            out.writeInt32(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    public void writeDouble(int field, double value) throws OutOfSpaceException {
        try {
            out.writeDouble(field, value);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
    }

    /**
     * Writes a nested message with the size its computeMessageSize cached, computing it if none was.
     */
    public void writeMessage(int field, MessageNano value) throws OutOfSpaceException {
        if (value.cachedSize < 0) {
            value.cachedSize = value.computeSerializedSize();
        }
        try {
            out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            out.writeUInt32NoTag(value.cachedSize);
        } catch (IOException e) {
            throw new OutOfSpaceException(e);
        }
        value.writeTo(this);
    }
}
