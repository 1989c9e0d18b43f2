/*
 * Tests SessionProtoEncoder by writing into a byte buffer and decoding the bytes with the protobuf
 * library. record checks the single length-delimited record, and fields turns a body into a map
 * from field number to values. msg, str and num then walk nested messages. The tests cover events
 * with long cause chains and null optional values, session events, identity, key-value and app
 * info, and also the way ThrowableInfo walks a cause chain through its trace transformer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class SessionProtoEncoderTest {
   interface Job {
      void run(CodedOutputStream out) throws IOException;
   }

   /**
    * CodedOutputStream buffers internally. Without the flush, some or all bytes could be missing
    * from the array.
    */
   static byte[] encode(Job job) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      CodedOutputStream out = CodedOutputStream.newInstance(bytes);
      job.run(out);
      out.flush();
      return bytes.toByteArray();
   }

   /** The single record in data: tag field/wire type 2, and a length prefix equal to the bytes after it. */
   static Map<Integer, List<Object>> record(byte[] data, int field) throws IOException {
      CodedInputStream in = CodedInputStream.newInstance(data);
      // The tag packs the field number and wire type 2. For example, field 10 gives 10<<3|2 = 82.
      assertEquals(field << 3 | 2, in.readTag());
      int length = in.readRawVarint32();
      // The length prefix must cover exactly the remaining bytes, so any trailing data fails the
      // check.
      assertEquals(data.length - in.getTotalBytesRead(), length);
      return fields(ByteString.copyFrom(in.readRawBytes(length)));
   }

   /** Field number to values: Long for varints, Integer for fixed32, ByteString for length-delimited. */
   static Map<Integer, List<Object>> fields(ByteString body) throws IOException {
      CodedInputStream in = body.newCodedInput();
      Map<Integer, List<Object>> result = new TreeMap<>();
      // readTag returns 0 at the end of the body, which ends the loop.
      for(int tag; (tag = in.readTag()) != 0; ) {
         int type = WireFormat.getTagWireType(tag);
         // Only varint (0), length-delimited (2) and fixed32 are expected. Any other wire type is
         // read as fixed32.
         Object value = type == 0 ? (Object) in.readUInt64() : type == 2 ? in.readBytes() : (Object) in.readFixed32();
         // Repeated field numbers collect their values in order, such as the two threads under one
         // field.
         if(!result.containsKey(tag >>> 3)) {
            result.put(tag >>> 3, new ArrayList<Object>());
         }
         result.get(tag >>> 3).add(value);
      }
      return result;
   }

   static Map<Integer, List<Object>> msg(Map<Integer, List<Object>> f, int field) throws IOException {
      // Decodes the first value of the field as a nested message. A missing field throws, so tests
      // check absence with get(...) instead.
      return fields((ByteString) f.get(field).get(0));
   }

   static String str(Map<Integer, List<Object>> f, int field) {
      return ((ByteString) f.get(field).get(0)).toStringUtf8();
   }

   static long num(Map<Integer, List<Object>> f, int field) {
      return (Long) f.get(field).get(0);
   }

   static ThrowableInfo chain(int length) {
      Throwable t = null;
      // Counting down makes e1 the outermost throwable, with e2 and onward as nested causes. The
      // transformer keeps only each trace's first frame.
      for(int i = length; i >= 1; i--) {
         t = new IllegalStateException("e" + i, t);
      }
      return new ThrowableInfo(t, trace -> Arrays.copyOf(trace, 1));
   }

   static Map<Integer, List<Object>> event(ThrowableInfo info, LogBuffer log, Map<String, String> attributes, String buildId, Float level) throws IOException {
      StackTraceElement[] trace = {new StackTraceElement("a.B", "run", "B.java", 12)};
      StackTraceElement[] nativeTrace = {new StackTraceElement("a.C", "call", null, -2)};
      // The event is wrapped in a field-10 record. The level 0.5f, the -3 and the 200L are the
      // values the device assertions read back.
      return record(encode(o -> SessionProtoEncoder.writeEvent(o, 1234L, "crash", info, Thread.currentThread(), trace,
            new Thread[]{new Thread("other")}, Collections.singletonList(nativeTrace), attributes, log, null, 2, "name", buildId,
            level, -3, true, 100L, 200L)), 10);
   }

   @Test
   public void writeEventDecodesAndTakesTheLog() throws IOException {
      LogBuffer log = new LogBuffer("line 1");
      Map<Integer, List<Object>> f = event(chain(2), log, Collections.singletonMap("k", (String) null), "ab-cd", 0.5f);
      assertEquals(1234L, num(f, 1));
      assertEquals("crash", str(f, 2));
      assertEquals("line 1", str(msg(f, 6), 1));
      // Writing the event takes the bytes out of the log buffer, so it is empty afterwards.
      assertNull(log.getLogAsBytes());
      Map<Integer, List<Object>> crash = msg(f, 3);
      assertEquals(2L, num(crash, 4));
      // The attribute's null value is written as an empty string rather than left out.
      assertEquals("", str(msg(crash, 2), 2));
      Map<Integer, List<Object>> threads = msg(crash, 1);
      // Two thread entries are written: the current thread and the "other" thread.
      assertEquals(2, threads.get(1).size());
      Map<Integer, List<Object>> frame = msg(msg(threads, 1), 3);
      // A frame's symbol is class plus "." plus method, and its line number (12) goes in field 4.
      assertEquals("a.B.run", str(frame, 2));
      assertEquals(12L, num(frame, 4));
      assertEquals("e1", str(msg(threads, 2), 3));
      // The build id "ab-cd" is written without its hyphen, as "abcd".
      assertEquals("abcd", str(msg(threads, 4), 4));
      Map<Integer, List<Object>> device = msg(f, 5);
      assertEquals(0.5f, Float.intBitsToFloat((Integer) device.get(1).get(0)), 0f);
      // -3 is zigzag-encoded as the varint 5, so it must be decoded back.
      assertEquals(-3, CodedInputStream.decodeZigZag32((int) num(device, 2)));
      assertEquals(200L, num(device, 6));
   }

   @Test
   public void causeChainDeeperThanEightRecordsTheRestAsCount() throws IOException {
      // Field 3 is the crash, field 1 inside it is the execution data and field 2 is the outermost
      // exception. Each level's cause is nested under field 6.
      Map<Integer, List<Object>> t = msg(msg(msg(event(chain(10), new LogBuffer("x"), null, null, null), 3), 1), 2);
      for(int depth = 1; depth < 8; depth++) {
         assertEquals("e" + depth, str(t, 3));
         t = msg(t, 6);
      }
      assertEquals("e8", str(t, 3));
      assertNull(t.get(6));
      // Eight levels are recorded, and the last has no cause. Field 7 counts the rest: 10 - 8 = 2
      // (e9 and e10).
      assertEquals(2L, num(t, 7));
   }

   @Test
   public void optionalEventFieldsAbsentWhenNull() throws IOException {
      // A null log, attributes, build id and level each leave their fields out instead of writing
      // empty values.
      Map<Integer, List<Object>> f = event(chain(1), new LogBuffer(null), null, null, null);
      assertNull(f.get(6));
      assertNull(msg(f, 5).get(1));
      Map<Integer, List<Object>> crash = msg(f, 3);
      assertNull(crash.get(2));
      assertNull(crash.get(3));
      assertNull(msg(msg(crash, 1), 4).get(4));
      assertNull(msg(msg(crash, 1), 2).get(7));
   }

   @Test
   public void writeSessionEventWritesIdentifiersByProtoIndex() throws IOException {
      Map<DeviceIdentifiers.Type, String> ids = new EnumMap<>(DeviceIdentifiers.Type.class);
      ids.put(DeviceIdentifiers.Type.ADVERTISING_ID, "ad");
      // The identifiers map entry is written under field 11 as the type's protoIndex plus its
      // value.
      Map<Integer, List<Object>> f = record(encode(o -> SessionProtoEncoder.writeSessionEvent(o, 5, "v", 7, 8L, 9L, true, ids, 12, "i", "d")), 9);
      assertEquals("v", str(f, 4));
      assertEquals(DeviceIdentifiers.Type.ADVERTISING_ID.protoIndex, num(msg(f, 11), 1));
      assertEquals("ad", str(msg(f, 11), 2));
      assertEquals("d", str(f, 14));
   }

   @Test
   public void writeSessionEventSkipsNullValueAndMap() throws IOException {
      Map<Integer, List<Object>> f = record(encode(o -> SessionProtoEncoder.writeSessionEvent(o, 5, null, 7, 8L, 9L, false, null, 12, null, null)), 9);
      // With the value, id strings and map all null, fields 4, 11 and 14 seen in the previous test
      // are absent.
      assertEquals(Arrays.asList(3, 5, 6, 7, 10, 12), new ArrayList<>(f.keySet()));
   }

   @Test
   public void identityKeyValueAppInfoAndIdentifiersDecode() throws IOException {
      // writeIdentity is not wrapped in a record, so its bytes are decoded directly as fields.
      Map<Integer, List<Object>> f = fields(ByteString.copyFrom(encode(o -> SessionProtoEncoder.writeIdentity(o, "b", "a", 3L))));
      assertEquals("a", str(f, 1));
      assertEquals(3L, num(f, 3));
      // A null key is written as an empty string, and a null third argument leaves field 3 out.
      f = record(encode(o -> SessionProtoEncoder.writeKeyValue(o, null, "v", null)), 6);
      assertEquals("", str(f, 1));
      assertNull(f.get(3));
      // A null last argument leaves field 9 out, while "2021" in the next call is written there.
      f = record(encode(o -> SessionProtoEncoder.writeAppInfo(o, "id", "ver", "f", "v", "p", 3, null)), 7);
      assertEquals("ver", str(msg(f, 5), 1));
      assertNull(f.get(9));
      assertEquals(3L, num(f, 10));
      f = record(encode(o -> SessionProtoEncoder.writeAppInfo(o, "id", "ver", "f", "v", "p", 3, "2021")), 7);
      assertEquals("2021", str(f, 9));
      f = record(encode(o -> SessionProtoEncoder.writeIdentifiers(o, "13", "build", true)), 8);
      assertEquals(3L, num(f, 1));
      assertEquals("build", str(f, 3));
   }

   @Test
   public void throwableInfoCapturesWholeChainThroughTransformer() {
      int[] calls = {0};
      // The transformer runs once per throwable in the chain, so the three levels a, b and c give
      // three calls. The innermost level has no cause, and className is the full class name.
      ThrowableInfo info = new ThrowableInfo(new RuntimeException("a", new Exception("b", new Error("c"))), trace -> {
         calls[0]++;
         return new StackTraceElement[0];
      });
      assertEquals(3, calls[0]);
      assertEquals("c", info.cause.cause.message);
      assertEquals(Error.class.getName(), info.cause.cause.className);
      assertNull(info.cause.cause.cause);
   }
}
