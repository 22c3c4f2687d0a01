package com.obleno.sdk.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public interface Ad {

  /**
   * A tag containing a key, value pair.
   */
  final class Tag extends MessageNano {

    private static volatile Tag[] emptyCache;

    /**
     * One shared zero-length array, created at most once under the library lock. It is the default
     * for both tag lists of Container.
     */
    public static Tag[] emptyArray() {
      if (emptyCache == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (emptyCache == null) {
            emptyCache = new Tag[0];
          }
        }
      }
      return emptyCache;
    }

    /**
     * The key of the tag.
     */
    public String key = "";

    /**
     * The value of the tag.
     */
    public String value = "";

    /**
     * Presence bits for:
     * {@link #hidden}
     */
    private int presenceBits = 0;

    /**
     * Whether the tag is hidden.
     */
    private boolean hidden = false;

    public Tag() {
      cachedSize = -1;
    }

    public Tag setHidden(boolean value) {
      this.hidden = value;
      this.presenceBits |= 1;
      return this;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      // key and value are always included, even when empty. hidden is included only when bit 1 of
      // presenceBits is set, whatever its own value.
      computedSize += CodedOutputByteBufferNano.computeStringSize(1, this.key);
      computedSize += CodedOutputByteBufferNano.computeStringSize(2, this.value);
      if ((this.presenceBits & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeBoolSize(3, this.hidden);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeString(1, this.key);
      output.writeString(2, this.value);
      if ((this.presenceBits & 1) != 0) {
        output.writeBool(3, this.hidden);
      }
      super.writeTo(output);
    }

  }

  /**
   * A container of tags.
   */
  final class Container extends MessageNano {

    /**
     * A list of tags in the container.
     */
    public Tag[] tags = Tag.emptyArray();

    /**
     * A list of grouped tags in the container.
     */
    public Tag[] groupedTags = Tag.emptyArray();

    public Container() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      // tags use field 1 and groupedTags field 2. Null or empty arrays add nothing, and null
      // entries are skipped, so a tag's list is known only from its field number.
      if (this.tags != null && this.tags.length > 0) {
        for (int i = 0; i < this.tags.length; i++) {
          Tag tag = this.tags[i];
          if (tag != null) {
            computedSize += CodedOutputByteBufferNano.computeMessageSize(1, tag);
          }
        }
      }
      if (this.groupedTags != null && this.groupedTags.length > 0) {
        for (int i = 0; i < this.groupedTags.length; i++) {
          Tag tag = this.groupedTags[i];
          if (tag != null) {
            computedSize += CodedOutputByteBufferNano.computeMessageSize(2, tag);
          }
        }
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      // Every tags entry goes out before any groupedTags entry, each list in array order, matching
      // computeSerializedSize() above.
      if (this.tags != null && this.tags.length > 0) {
        for (int i = 0; i < this.tags.length; i++) {
          Tag tag = this.tags[i];
          if (tag != null) {
            output.writeMessage(1, tag);
          }
        }
      }
      if (this.groupedTags != null && this.groupedTags.length > 0) {
        for (int i = 0; i < this.groupedTags.length; i++) {
          Tag tag = this.groupedTags[i];
          if (tag != null) {
            output.writeMessage(2, tag);
          }
        }
      }
      super.writeTo(output);
    }

  }

  /**
   * A range container with a starting and ending container.
   */
  final class Range extends MessageNano {

    /**
     * The starting container.
     */
    public Container start = null;

    /**
     * The ending container.
     */
    public Container end = null;

    public Range() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      // start and end default to null and are left out entirely while null. An empty Container
      // assigned to either is still included.
      if (this.start != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.start);
      }
      if (this.end != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.end);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      if (this.start != null) {
        output.writeMessage(1, this.start);
      }
      if (this.end != null) {
        output.writeMessage(2, this.end);
      }
      super.writeTo(output);
    }

  }

  /**
   * A timing object with a start and end time.
   */
  final class Timing extends MessageNano {

    /**
     * The start time of the timing object.
     */
    public long startMillis = 0L;

    /**
     * The label of the timing object.
     */
    public String label = "";

    /**
     * The end time of the timing object.
     */
    public long endMillis = 0L;

    public Timing() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      // Timing has no presence bits: startMillis, label and endMillis are always included, even
      // when zero or empty.
      return super.computeSerializedSize()
          + CodedOutputByteBufferNano.computeInt64Size(1, this.startMillis)
          + CodedOutputByteBufferNano.computeStringSize(2, this.label)
          + CodedOutputByteBufferNano.computeInt64Size(3, this.endMillis);
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeInt64(1, this.startMillis);
      output.writeString(2, this.label);
      output.writeInt64(3, this.endMillis);
      super.writeTo(output);
    }

  }

  /**
   * A container holding an impression.
   */
  final class Impression extends MessageNano {

    /**
     * Presence bits for:
     * {@link #position}
     * {@link #ratio}
     * {@link #count}
     * {@link #note}
     */
    public int flags = 0;

    /**
     * The ad ID for the impression.
     */
    public String adId = "";

    /**
     * Whether the impression is skippable.
     */
    public boolean skippable = false;

    /**
     * The slot for the impression.
     */
    public String slot = "";

    /**
     * The format for the impression.
     */
    public String format = "";

    /**
     * The width of the impression.
     */
    public int width = 0;

    /**
     * The creative url of the impression.
     */
    public String creativeUrl = "";

    /**
     * The start time of the impression.
     */
    public long startTime = 0L;

    /**
     * The identity of the impression.
     */
    public Telemetry.Identity identity = null;

    /**
     * The position of the impression.
     */
    public int position = 0;

    /**
     * The sample summary of the impression.
     */
    public Telemetry.Sample sample = null;

    /**
     * The measurement summary of the impression.
     */
    public Telemetry.Measurement measurement = null;

    /**
     * The session details of the impression.
     */
    public Telemetry.Session session = null;

    /**
     * The timing details of the impression.
     */
    public Timing timing = null;

    /**
     * The ratio of the impression.
     */
    public double ratio = 0;

    /**
     * The count of the impression.
     */
    public int count = 0;

    /**
     * The range of the impression.
     */
    public Range range = null;

    /**
     * The note for the impression.
     */
    public String note = "";

    public Impression() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      // Two kinds of optional field are mixed here. The nested messages (identity, sample,
      // measurement, session, timing, range) count only when non-null. The scalars position,
      // ratio, count and note count only when their flags bit is set: 1, 2, 4 and 8. For example,
      // flags = 10 includes ratio and note but not position or count. Fields 1 to 7 are always
      // included.
      int computedSize = super.computeSerializedSize();
      computedSize += CodedOutputByteBufferNano.computeStringSize(1, this.adId);
      computedSize += CodedOutputByteBufferNano.computeBoolSize(2, this.skippable);
      computedSize += CodedOutputByteBufferNano.computeStringSize(3, this.slot);
      computedSize += CodedOutputByteBufferNano.computeStringSize(4, this.format);
      computedSize += CodedOutputByteBufferNano.computeInt32Size(5, this.width);
      computedSize += CodedOutputByteBufferNano.computeStringSize(6, this.creativeUrl);
      computedSize += CodedOutputByteBufferNano.computeInt64Size(7, this.startTime);
      if (this.identity != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(8, this.identity);
      }
      // Bit 1 guards position (field 9). A position of 0 with the bit set is still counted, while
      // a non-zero position without it is not.
      if ((this.flags & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeInt32Size(9, this.position);
      }
      if (this.sample != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(10, this.sample);
      }
      if (this.measurement != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(11, this.measurement);
      }
      if (this.session != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(12, this.session);
      }
      if (this.timing != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(13, this.timing);
      }
      if ((this.flags & 2) != 0) {
        computedSize += CodedOutputByteBufferNano.computeDoubleSize(14, this.ratio);
      }
      if ((this.flags & 4) != 0) {
        computedSize += CodedOutputByteBufferNano.computeInt32Size(15, this.count);
      }
      if (this.range != null) {
        computedSize += CodedOutputByteBufferNano.computeMessageSize(16, this.range);
      }
      if ((this.flags & 8) != 0) {
        computedSize += CodedOutputByteBufferNano.computeStringSize(17, this.note);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      // Same order and conditions as computeSerializedSize() above, ascending from field 1 to 17
      // with the superclass part last. A new field has to be added to both methods with the same
      // guard.
      output.writeString(1, this.adId);
      output.writeBool(2, this.skippable);
      output.writeString(3, this.slot);
      output.writeString(4, this.format);
      output.writeInt32(5, this.width);
      output.writeString(6, this.creativeUrl);
      output.writeInt64(7, this.startTime);
      if (this.identity != null) {
        output.writeMessage(8, this.identity);
      }
      if ((this.flags & 1) != 0) {
        output.writeInt32(9, this.position);
      }
      if (this.sample != null) {
        output.writeMessage(10, this.sample);
      }
      if (this.measurement != null) {
        output.writeMessage(11, this.measurement);
      }
      if (this.session != null) {
        output.writeMessage(12, this.session);
      }
      if (this.timing != null) {
        output.writeMessage(13, this.timing);
      }
      if ((this.flags & 2) != 0) {
        output.writeDouble(14, this.ratio);
      }
      if ((this.flags & 4) != 0) {
        output.writeInt32(15, this.count);
      }
      if (this.range != null) {
        output.writeMessage(16, this.range);
      }
      if ((this.flags & 8) != 0) {
        output.writeString(17, this.note);
      }
      super.writeTo(output);
    }

  }

}
