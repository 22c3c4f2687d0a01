/*
 * Serialises nano protobuf messages with MessageNano.toByteArray and walks the bytes tag by tag
 * with CodedInputStream, pinning the exact field order, wire types and values written. key()
 * checks each tag in turn, and nested() opens a sub-stream over a length-delimited field. Embedded
 * messages are thus checked on their own, and isAtEnd() proves nothing else was written at each
 * level. The tests show which unset fields are still written as empty or zero values and which set
 * fields are left out.
 */
package com.obleno.sdk.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;
import org.junit.Test;

public class ProtoSerialisationTest {

    /** Reads the next tag, asserts its field and wire type (0 varint, 1 fixed64, 2 length), returns the stream. */
    private static CodedInputStream key(CodedInputStream in, int field, int wireType) throws IOException {
        // A tag packs the field number above three wire-type bits; for field 14 with wire type 1,
        // (14 << 3) | 1 is 113.
        assertEquals((field << 3) | wireType, in.readTag());
        return in;
    }

    private static CodedInputStream nested(CodedInputStream in, int field) throws IOException {
        // readBytes consumes the length prefix and the payload, so the outer stream moves past the
        // whole nested message while the returned stream reads only its contents.
        return key(in, field, 2).readBytes().newCodedInput();
    }

    @Test
    public void impressionWritesNestedMessagesAndOnlyTheFlaggedRatioAndNote() throws IOException {
        Ad.Tag tag = new Ad.Tag();
        tag.key = "k";
        Ad.Range range = new Ad.Range();
        range.start = new Ad.Container();
        range.start.groupedTags = new Ad.Tag[] {tag};
        Ad.Timing timing = new Ad.Timing();
        timing.startMillis = 5000000000L;
        timing.endMillis = -1L;
        Ad.Impression impression = new Ad.Impression();
        impression.adId = "ad-\u00e9";
        impression.skippable = true;
        impression.slot = "pre";
        impression.width = -3;
        impression.startTime = 1L << 40;
        impression.identity = new Telemetry.Identity().setValue("");
        impression.timing = timing;
        impression.range = range;
        impression.position = 4;
        impression.count = 9;
        impression.ratio = 0.75;
        impression.note = "n";
        impression.flags = 10;

        CodedInputStream in = CodedInputStream.newInstance(MessageNano.toByteArray(impression));
        // Fields must come in rising number order; unset strings at fields 4 and 6 are still
        // written as "", while fields 9 to 12 and 15 never appear.
        assertEquals("ad-\u00e9", key(in, 1, 2).readString());
        assertTrue(key(in, 2, 0).readBool());
        assertEquals("pre", key(in, 3, 2).readString());
        assertEquals("", key(in, 4, 2).readString());
        // An int32 of -3 goes out as a ten-byte sign-extended varint, so reading it as int64 gives
        // back -3.
        assertEquals("int32 sign-extended", -3L, key(in, 5, 0).readInt64());
        assertEquals("", key(in, 6, 2).readString());
        // 1L << 40 lies beyond int range and has to come back as a full int64.
        assertEquals(1L << 40, key(in, 7, 0).readInt64());
        CodedInputStream identity = nested(in, 8);
        // The identity message is written as false at field 1 and "" at field 3, with field 2
        // absent.
        assertFalse(key(identity, 1, 0).readBool());
        assertEquals("", key(identity, 3, 2).readString());
        assertTrue(identity.isAtEnd());
        CodedInputStream timingIn = nested(in, 13);
        assertEquals(5000000000L, key(timingIn, 1, 0).readInt64());
        assertEquals("", key(timingIn, 2, 2).readString());
        // Field 2 of the timing is unset yet still written as "" between the two longs;
        // 5000000000L also exceeds int range.
        assertEquals(-1L, key(timingIn, 3, 0).readInt64());
        assertTrue(timingIn.isAtEnd());
        // The double at field 14 uses wire type 1, eight fixed bytes.
        assertEquals(0.75, key(in, 14, 1).readDouble(), 0);
        CodedInputStream rangeIn = nested(in, 16);
        CodedInputStream start = nested(rangeIn, 1);
        CodedInputStream tagIn = nested(start, 2);
        assertEquals("k", key(tagIn, 1, 2).readString());
        assertEquals("", key(tagIn, 2, 2).readString());
        // The tag sits inside start, which sits inside range; all three streams have to end right
        // after their last field.
        assertTrue(tagIn.isAtEnd() && start.isAtEnd() && rangeIn.isAtEnd());
        assertEquals("n", key(in, 17, 2).readString());
        assertTrue(in.isAtEnd());
    }

    @Test
    public void eventWritesItsScalarsThenPointsBeforeExtraPoints() throws IOException {
        Playback.Point point = new Playback.Point();
        point.x = 1.5;
        point.z = -2.25;
        point.time = 7L;
        point.visible = true;
        point.flags = 1;
        Playback.Point extra = new Playback.Point();
        extra.index = 5;
        Playback.Event event = new Playback.Event();
        event.name = "play";
        event.priority = 2;
        event.duration = 30000L;
        event.points = new Playback.Point[] {point};
        // The null entry in extraPoints is skipped: only one message follows at field 10.
        event.extraPoints = new Playback.Point[] {null, extra};

        CodedInputStream in = CodedInputStream.newInstance(MessageNano.toByteArray(event));
        assertEquals("play", key(in, 1, 2).readString());
        assertFalse(key(in, 2, 0).readBool());
        assertEquals("", key(in, 3, 2).readString());
        assertEquals("", key(in, 4, 2).readString());
        assertEquals(2, key(in, 5, 0).readInt32());
        assertEquals("", key(in, 6, 2).readString());
        assertEquals(0L, key(in, 7, 0).readInt64());
        assertEquals(30000L, key(in, 8, 0).readInt64());
        CodedInputStream pointIn = nested(in, 9);
        assertEquals(1.5, key(pointIn, 1, 1).readDouble(), 0);
        // Field 2 of the first point is unset yet written as 0.0, and its sixth field comes out as
        // 0.
        assertEquals(0.0, key(pointIn, 2, 1).readDouble(), 0);
        assertEquals(-2.25, key(pointIn, 3, 1).readDouble(), 0);
        assertEquals(7L, key(pointIn, 4, 0).readInt64());
        assertTrue(key(pointIn, 5, 0).readBool());
        assertEquals(0, key(pointIn, 6, 0).readInt32());
        assertTrue(pointIn.isAtEnd());
        CodedInputStream extraIn = nested(in, 10);
        // Only the field number of each tag is checked here; skipField steps over the value
        // whatever its wire type.
        for (int field = 1; field <= 5; field++) {
            int tag = extraIn.readTag();
            assertEquals(field, tag >>> 3);
            extraIn.skipField(tag);
        }
        assertTrue("index without its flag is left out", extraIn.isAtEnd());
        assertTrue(in.isAtEnd());
    }

    @Test
    public void sessionSkipsNullAssetsAndUnflaggedFields() throws IOException {
        Telemetry.Asset first = new Telemetry.Asset();
        first.type = "audio";
        first.mimeType = "audio/mpeg";
        first.checksum = "x";
        first.cached = true;
        first.flags = 5;
        Telemetry.Asset second = new Telemetry.Asset();
        second.url = "u";
        Telemetry.Session session = new Telemetry.Session();
        session.sessionId = "s1";
        session.userId = "user";
        session.active = true;
        session.flags = 2;
        session.assets = new Telemetry.Asset[] {first, null, second};

        CodedInputStream in = CodedInputStream.newInstance(MessageNano.toByteArray(session));
        // userId is set, but field 2 never appears, so the next tag has to be field 3.
        assertEquals("s1", key(in, 1, 2).readString());
        assertTrue(key(in, 3, 0).readBool());
        // The two non-null assets come out as two field-4 messages in array order, and the null
        // between them leaves nothing. The first omits its checksum; the second writes its unset
        // type as "".
        CodedInputStream asset = nested(in, 4);
        assertEquals("audio", key(asset, 1, 2).readString());
        assertEquals("", key(asset, 2, 2).readString());
        assertEquals("audio/mpeg", key(asset, 3, 2).readString());
        assertTrue(key(asset, 5, 0).readBool());
        assertTrue(asset.isAtEnd());
        asset = nested(in, 4);
        assertEquals("", key(asset, 1, 2).readString());
        assertEquals("u", key(asset, 2, 2).readString());
        assertTrue(asset.isAtEnd());
        assertTrue(in.isAtEnd());
    }
}
