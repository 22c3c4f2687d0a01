package com.obleno.sdk.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public interface Telemetry {

  /**
   * A sample holding an amount and a flag.
   */
  final class Sample extends MessageNano {

    public double amount = 0.0;
    public boolean flagged = false;

    public Sample() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      // Both fields are counted even at their defaults. The field numbers and conditions here
      // match writeTo(output) below, so a change to one should be made in the other.
      return super.computeSerializedSize()
          + CodedOutputByteBufferNano.computeDoubleSize(1, this.amount)
          + CodedOutputByteBufferNano.computeBoolSize(2, this.flagged);
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      // Fields go out in ascending field-number order, ahead of the superclass part.
      output.writeDouble(1, this.amount);
      output.writeBool(2, this.flagged);
      super.writeTo(output);
    }

  }

  /**
   * A measurement holding a value, a label and a validity flag.
   */
  final class Measurement extends MessageNano {

    public double value = 0.0;
    public String label = "";
    public boolean valid = false;

    public Measurement() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      // value, label and valid have no presence bits, so they are counted even when zero, empty or
      // false.
      return super.computeSerializedSize()
          + CodedOutputByteBufferNano.computeDoubleSize(1, this.value)
          + CodedOutputByteBufferNano.computeStringSize(2, this.label)
          + CodedOutputByteBufferNano.computeBoolSize(3, this.valid);
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeDouble(1, this.value);
      output.writeString(2, this.label);
      output.writeBool(3, this.valid);
      super.writeTo(output);
    }

  }

  /**
   * A container holding an identity.
   */
  final class Identity extends MessageNano {

    /**
     * Whether the identity is enabled.
     */
    public boolean enabled = false;

    /**
     * Presence bits for:
     * {@link #name}
     * {@link #value}
     */
    private int presenceBits = 0;

    /**
     * The name of the identity.
     */
    private String name = "";

    /**
     * The value of the identity.
     */
    private String value = "";

    public Identity() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      computedSize += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
      // name and value count only when their presence bit is set, so they are left out until their
      // setters have been called. enabled is always counted, even when false.
      if ((this.presenceBits & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(2, this.name);
      }
      if ((this.presenceBits & 2) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(3, this.value);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeBool(1, this.enabled);
      if ((this.presenceBits & 1) != 0) {
        // Uses the same bits and field numbers as computeSerializedSize() above: bit 1 for name
        // (field 2) and bit 2 for value (field 3).
        output.writeString(2, this.name);
      }
      if ((this.presenceBits & 2) != 0) {
        output.writeString(3, this.value);
      }
      super.writeTo(output);
    }

    /**
     * A null argument throws a NullPointerException and leaves name and its bit unchanged. Any
     * non-null string, including an empty one, sets bit 1, so the name is then written.
     */
    public final Identity setName(String value) {
      if (value == null) {
        throw new NullPointerException();
      } else {
        this.name = value;
        this.presenceBits |= 1;
        return this;
      }
    }

    /**
     * Same rule as setName, but it sets bit 2, so an empty string passed here is still written as
     * field 3.
     */
    public final Identity setValue(String value) {
      if (value == null) {
        throw new NullPointerException();
      } else {
        this.value = value;
        this.presenceBits |= 2;
        return this;
      }
    }

  }

  /**
   * A container holding an asset.
   */
  final class Asset extends MessageNano {

    private static volatile Asset[] emptyCache;

    /**
     * Returns one shared zero-length array. Double-checked locking on the volatile field creates
     * it at most once. Sharing it is harmless because a zero-length array has no slots to change.
     */
    public static Asset[] emptyArray() {
      if (emptyCache == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (emptyCache == null) {
            emptyCache = new Asset[0];
          }
        }
      }
      return emptyCache;
    }

    /**
     * Presence bits for:
     * {@link #mimeType}
     * {@link #checksum}
     * {@link #cached}
     */
    public int flags = 0;

    /**
     * The type of the asset.
     */
    public String type = "";

    /**
     * The url of the asset.
     */
    public String url = "";

    /**
     * The mime type of the asset.
     */
    public String mimeType = "";

    /**
     * The checksum of the asset.
     */
    public String checksum = "";

    /**
     * Whether the asset is cached.
     */
    public boolean cached = false;

    public Asset() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      computedSize += CodedOutputByteBufferNano.computeStringSize(1, this.type);
      computedSize += CodedOutputByteBufferNano.computeStringSize(2, this.url);
      // flags is public and callers set it: bit 1 for mimeType, 2 for checksum, 4 for cached. For
      // example, flags = 5 writes mimeType and cached but not checksum, whatever checksum holds.
      // type and url are always included.
      if ((this.flags & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(3, this.mimeType);
      }
      if ((this.flags & 2) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(4, this.checksum);
      }
      if ((this.flags & 4) != 0) {
        computedSize += CodedOutputByteBufferNano.computeBoolSize(5, this.cached);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeString(1, this.type);
      output.writeString(2, this.url);
      if ((this.flags & 1) != 0) {
        output.writeString(3, this.mimeType);
      }
      if ((this.flags & 2) != 0) {
        output.writeString(4, this.checksum);
      }
      if ((this.flags & 4) != 0) {
        output.writeBool(5, this.cached);
      }
      super.writeTo(output);
    }

  }

  /**
   * A session holding a list of assets and a flag indicating whether the session is active.
   */
  final class Session extends MessageNano {

    /**
     * Presence bits for:
     * {@link #userId}
     * {@link #active}
     */
    public int flags = 0;

    /**
     * The session ID.
     */
    public String sessionId = "";

    /**
     * The user ID of the session.
     */
    public String userId = "";

    /**
     * Whether the session is active.
     */
    public boolean active = false;

    /**
     * A list of assets in the session.
     */
    public Asset[] assets = Asset.emptyArray();

    public Session() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      computedSize += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      // Bit 1 guards userId and bit 2 guards active. sessionId is always included.
      if ((this.flags & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(2, this.userId);
      }
      if ((this.flags & 2) != 0) {
        computedSize += CodedOutputByteBufferNano.computeBoolSize(3, this.active);
      }
      // A null or empty assets array adds nothing, and null entries are skipped, so fewer than
      // assets.length entries may go out. Each non-null asset repeats field 4, in array order.
      if (this.assets != null && this.assets.length > 0) {
        for (int i = 0; i < this.assets.length; i++) {
          Asset asset = this.assets[i];
          if (asset != null) {
            computedSize += CodedOutputByteBufferNano.computeMessageSize(4, asset);
          }
        }
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeString(1, this.sessionId);
      if ((this.flags & 1) != 0) {
        output.writeString(2, this.userId);
      }
      if ((this.flags & 2) != 0) {
        output.writeBool(3, this.active);
      }
      // Same null handling and order as in computeSerializedSize() above, so both methods see the
      // same set of assets.
      if (this.assets != null && this.assets.length > 0) {
        for (int i = 0; i < this.assets.length; i++) {
          Asset asset = this.assets[i];
          if (asset != null) {
            output.writeMessage(4, asset);
          }
        }
      }
      super.writeTo(output);
    }

  }

}
