package com.obleno.sdk.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public interface Playback {

  /**
   * A point with coordinates, a time, a visibility flag and an optional index.
   */
  final class Point extends MessageNano {

    private static volatile Point[] emptyCache;

    /**
     * Same shared zero-length array scheme as Asset.emptyArray. It is the default for both point
     * lists of Event.
     */
    public static Point[] emptyArray() {
      if (emptyCache == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (emptyCache == null) {
            emptyCache = new Point[0];
          }
        }
      }
      return emptyCache;
    }

    /**
     * Presence bits for:
     * {@link #index}
     */
    public int flags = 0;

    /**
     * The x coordinate of the point.
     */
    public double x = 0.0;

    /**
     * The y coordinate of the point.
     */
    public double y = 0.0;

    /**
     * The z coordinate of the point.
     */
    public double z = 0.0;

    /**
     * The time of the point.
     */
    public long time = 0L;

    /**
     * Whether the point is visible.
     */
    public boolean visible = false;

    /**
     * The index of the point.
     */
    public int index = 0;

    public Point() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      computedSize += CodedOutputByteBufferNano.computeDoubleSize(1, this.x);
      computedSize += CodedOutputByteBufferNano.computeDoubleSize(2, this.y);
      computedSize += CodedOutputByteBufferNano.computeDoubleSize(3, this.z);
      computedSize += CodedOutputByteBufferNano.computeInt64Size(4, this.time);
      computedSize += CodedOutputByteBufferNano.computeBoolSize(5, this.visible);
      // Only index has a presence bit (flags bit 1). The other five fields are counted even when
      // zero or false, so a point at the origin still carries all of them.
      if ((this.flags & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.computeInt32Size(6, this.index);
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeDouble(1, this.x);
      output.writeDouble(2, this.y);
      output.writeDouble(3, this.z);
      output.writeInt64(4, this.time);
      output.writeBool(5, this.visible);
      // Same bit and field number 6 as in computeSerializedSize() above. An index of 0 with the bit
      // set is still written.
      if ((this.flags & 1) != 0) {
        output.writeInt32(6, this.index);
      }
      super.writeTo(output);
    }

  }

  /**
   * An event with two lists of points.
   */
  final class Event extends MessageNano {

    /**
     * The name of the event.
     */
    public String name = "";

    /**
     * Indicates whether the event is persistent or not.
     */
    public boolean persistent = false;

    /**
     * The category of the event.
     */
    public String category = "";

    /**
     * The action of the event.
     */
    public String action = "";

    /**
     * The priority of the event.
     */
    public int priority = 0;

    /**
     * The label of the event.
     */
    public String label = "";

    /**
     * The timestamp of the event.
     */
    public long timestamp = 0L;

    /**
     * The duration of the event.
     */
    public long duration = 0L;

    /**
     * A list of points associated with the event.
     */
    public Point[] points = Point.emptyArray();

    /**
     * A list of extra points associated with the event
     */
    public Point[] extraPoints = Point.emptyArray();

    public Event() {
      cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
      int computedSize = super.computeSerializedSize();
      // The eight scalar fields have no presence bits and are always included, even at their
      // defaults.
      computedSize += CodedOutputByteBufferNano.computeStringSize(1, this.name);
      computedSize += CodedOutputByteBufferNano.computeBoolSize(2, this.persistent);
      computedSize += CodedOutputByteBufferNano.computeStringSize(3, this.category);
      computedSize += CodedOutputByteBufferNano.computeStringSize(4, this.action);
      computedSize += CodedOutputByteBufferNano.computeInt32Size(5, this.priority);
      computedSize += CodedOutputByteBufferNano.computeStringSize(6, this.label);
      computedSize += CodedOutputByteBufferNano.computeInt64Size(7, this.timestamp);
      computedSize += CodedOutputByteBufferNano.computeInt64Size(8, this.duration);
      // points use field 9 and extraPoints field 10, so the two lists stay apart when read back. A
      // null array is treated like an empty one, and null entries are skipped.
      if (this.points != null && this.points.length > 0) {
        for (int i = 0; i < this.points.length; i++) {
          Point point = this.points[i];
          if (point != null) {
            computedSize += CodedOutputByteBufferNano.computeMessageSize(9, point);
          }
        }
      }
      if (this.extraPoints != null && this.extraPoints.length > 0) {
        for (int i = 0; i < this.extraPoints.length; i++) {
          Point point = this.extraPoints[i];
          if (point != null) {
            computedSize += CodedOutputByteBufferNano.computeMessageSize(10, point);
          }
        }
      }
      return computedSize;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.writeString(1, this.name);
      output.writeBool(2, this.persistent);
      output.writeString(3, this.category);
      output.writeString(4, this.action);
      output.writeInt32(5, this.priority);
      output.writeString(6, this.label);
      output.writeInt64(7, this.timestamp);
      output.writeInt64(8, this.duration);
      // Every points entry goes out before any extraPoints entry. Order within each list follows
      // the array.
      if (this.points != null && this.points.length > 0) {
        for (int i = 0; i < this.points.length; i++) {
          Point point = this.points[i];
          if (point != null) {
            output.writeMessage(9, point);
          }
        }
      }
      if (this.extraPoints != null && this.extraPoints.length > 0) {
        for (int i = 0; i < this.extraPoints.length; i++) {
          Point point = this.extraPoints[i];
          if (point != null) {
            output.writeMessage(10, point);
          }
        }
      }
      super.writeTo(output);
    }

  }

}
