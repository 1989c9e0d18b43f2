package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands each size and write call on to protobuf's CodedOutputStream, whose constructor is private.
 */
final class ProtoOutput {
   private final CodedOutputStream out;

   private ProtoOutput(CodedOutputStream out) {
      this.out = out;
   }

   /**
    * The output is buffered, so call flush() before reading what the stream received.
    */
   public static ProtoOutput newInstance(OutputStream stream) {
      return new ProtoOutput(CodedOutputStream.newInstance(stream));
   }

   public void flush() throws IOException {
      this.out.flush();
   }

   public static int computeBytesSize(int field, ByteString value) {
      return CodedOutputStream.computeBytesSize(field, value);
   }

   public static int computeUInt64Size(int field, long value) {
      return CodedOutputStream.computeUInt64Size(field, value);
   }

   public static int computeUInt32Size(int field, int value) {
      return CodedOutputStream.computeUInt32Size(field, value);
   }

   public static int computeEnumSize(int field, int value) {
      return CodedOutputStream.computeEnumSize(field, value);
   }

   public static int computeBoolSize(int field, boolean value) {
      return CodedOutputStream.computeBoolSize(field, value);
   }

   public static int computeFloatSize(int field, float value) {
      return CodedOutputStream.computeFloatSize(field, value);
   }

   public static int computeSInt32Size(int field, int value) {
      return CodedOutputStream.computeSInt32Size(field, value);
   }

   public static int computeTagSize(int field) {
      return CodedOutputStream.computeTagSize(field);
   }

   @SuppressWarnings("deprecation")
   public static int computeRawVarint32Size(int value) {
      return CodedOutputStream.computeRawVarint32Size(value);
   }

   public void writeTag(int field, int wireType) throws IOException {
      this.out.writeTag(field, wireType);
   }

   @SuppressWarnings("deprecation")
   public void writeRawVarint32(int value) throws IOException {
      this.out.writeRawVarint32(value);
   }

   public void writeBytes(int field, ByteString value) throws IOException {
      this.out.writeBytes(field, value);
   }

   public void writeUInt32(int field, int value) throws IOException {
      this.out.writeUInt32(field, value);
   }

   public void writeUInt64(int field, long value) throws IOException {
      this.out.writeUInt64(field, value);
   }

   public void writeEnum(int field, int value) throws IOException {
      this.out.writeEnum(field, value);
   }

   public void writeBool(int field, boolean value) throws IOException {
      this.out.writeBool(field, value);
   }

   public void writeFloat(int field, float value) throws IOException {
      this.out.writeFloat(field, value);
   }

   public void writeSInt32(int field, int value) throws IOException {
      this.out.writeSInt32(field, value);
   }
}
