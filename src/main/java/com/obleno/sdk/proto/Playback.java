package com.obleno.sdk.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.b;

public interface Playback {

  /**
   * A point with coordinates, a time, a visibility flag and an optional index.
   */
  final class Point extends b {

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
      D = -1;
    }

    @Override
    protected final int a() {
      int computedSize = super.a();
      computedSize += CodedOutputByteBufferNano.b(1, this.x);
      computedSize += CodedOutputByteBufferNano.b(2, this.y);
      computedSize += CodedOutputByteBufferNano.b(3, this.z);
      computedSize += CodedOutputByteBufferNano.b(4, this.time);
      computedSize += CodedOutputByteBufferNano.b(5, this.visible);
      // Only index has a presence bit (flags bit 1). The other five fields are counted even when
      // zero or false, so a point at the origin still carries all of them.
      if ((this.flags & 1) != 0) {
        computedSize += CodedOutputByteBufferNano.b(6, this.index);
      }
      return computedSize;
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.a(1, this.x);
      output.a(2, this.y);
      output.a(3, this.z);
      output.a(4, this.time);
      output.a(5, this.visible);
      // Same bit and field number 6 as in a() above. An index of 0 with the bit set is still
      // written.
      if ((this.flags & 1) != 0) {
        output.a(6, this.index);
      }
      super.a(output);
    }

  }

  /**
   * An event with two lists of points.
   */
  final class Event extends b {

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
      D = -1;
    }

    @Override
    protected final int a() {
      int computedSize = super.a();
      // The eight scalar fields have no presence bits and are always included, even at their
      // defaults.
      computedSize += CodedOutputByteBufferNano.b(1, this.name);
      computedSize += CodedOutputByteBufferNano.b(2, this.persistent);
      computedSize += CodedOutputByteBufferNano.b(3, this.category);
      computedSize += CodedOutputByteBufferNano.b(4, this.action);
      computedSize += CodedOutputByteBufferNano.b(5, this.priority);
      computedSize += CodedOutputByteBufferNano.b(6, this.label);
      computedSize += CodedOutputByteBufferNano.b(7, this.timestamp);
      computedSize += CodedOutputByteBufferNano.b(8, this.duration);
      // points use field 9 and extraPoints field 10, so the two lists stay apart when read back. A
      // null array is treated like an empty one, and null entries are skipped.
      if (this.points != null && this.points.length > 0) {
        for (int i = 0; i < this.points.length; i++) {
          Point point = this.points[i];
          if (point != null) {
            computedSize += CodedOutputByteBufferNano.b(9, point);
          }
        }
      }
      if (this.extraPoints != null && this.extraPoints.length > 0) {
        for (int i = 0; i < this.extraPoints.length; i++) {
          Point point = this.extraPoints[i];
          if (point != null) {
            computedSize += CodedOutputByteBufferNano.b(10, point);
          }
        }
      }
      return computedSize;
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
      output.a(1, this.name);
      output.a(2, this.persistent);
      output.a(3, this.category);
      output.a(4, this.action);
      output.a(5, this.priority);
      output.a(6, this.label);
      output.a(7, this.timestamp);
      output.a(8, this.duration);
      // Every points entry goes out before any extraPoints entry. Order within each list follows
      // the array.
      if (this.points != null && this.points.length > 0) {
        for (int i = 0; i < this.points.length; i++) {
          Point point = this.points[i];
          if (point != null) {
            output.a(9, point);
          }
        }
      }
      if (this.extraPoints != null && this.extraPoints.length > 0) {
        for (int i = 0; i < this.extraPoints.length; i++) {
          Point point = this.extraPoints[i];
          if (point != null) {
            output.a(10, point);
          }
        }
      }
      super.a(output);
    }

  }

}
