/*
 * Buffers bytes in an 8192-byte array and hands them to a Stream through write(buf, offset,
 * length, isEnd), passing isEnd only from close. It also adds print methods that turn chars,
 * strings and numbers into bytes, and a lazily built Writer/PrintWriter pair that routes character
 * output back through those print methods. init binds the target stream and has to run before any
 * bytes reach it. Characters are narrowed to one byte by casting, so only their low 8 bits are
 * written.
 */
package com.ibm.ws.io;

import com.ibm.ws.ffdc.FFDCFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class WriteStream extends OutputStream {

      /**
       * Bytes collect here until it fills or is flushed; write_length counts the used bytes and
       * stays between 0 and the array length.
       */
      private byte[] write_buffer = new byte[8192];
      private int write_length;
      private Stream source;
      
      // for printing strings, chars and primitives
      private char[] chars;
      /**
       * Scratch space for the decimal digits of int and long values; 32 bytes hold the 19 digits
       * of any long.
       */
      private byte[] bytes;
      /**
       * When true, close flushes the buffer but leaves the source open and bound; init sets it
       * back to false.
       */
      private boolean disableClose;
      
      private StreamWriter writer;
      private PrintWriter printWriter;

      public WriteStream() {
      }

      /**
       * Binding a different stream first closes the current one, which flushes its buffer with the
       * end flag; an IOException there goes to FFDC and is not rethrown. Rebinding the same stream
       * skips the close but still zeroes write_length, so bytes already buffered are not sent.
       */
      public void init(Stream source) {
        disableClose = false;
        if((this.source != null) && (this.source != source)) {
            try {
                this.close();
            }
            catch(IOException io) {
                FFDCFilter.processException(io, "com.ibm.ws.io.WriteStream.init", "49", this);
            }
        }
        // This check runs after any close, so a null argument still closes the previous stream
        // before throwing.
        if(source == null)
            throw new IllegalArgumentException();
        this.source = source;
        this.write_length = 0;
        // Dropped so that getPrintWriter builds a fresh PrintWriter for the new stream.
        printWriter = null;
      }

      public Stream getSource() {
          return source;
      }
          
      public void write(int b) throws java.io.IOException {
          if(write_length >= write_buffer.length)
              flushMyBuf(false);
          write_buffer[write_length++] = (byte) b;
      }

      /**
       * When the buffer is empty and the request is at least a full buffer, it goes straight to
       * the source in one call. Example: 100 bytes buffered and length 10000 copies 8092 bytes,
       * flushes, then the remaining 1908 bytes are buffered because they are less than 8192.
       */
      public void write(byte buf[], int offset, int length) throws java.io.IOException {
          while(length > 0) {
              if((write_length == 0) && (length >= write_buffer.length)) {
                  source.write(buf, offset, length, false);
                  return;
              }
              int sublen = write_buffer.length - write_length;
              if(sublen > length)
                  sublen = length;
              System.arraycopy(buf, offset, write_buffer, write_length, sublen);
              write_length += sublen;
              offset += sublen;
              length -= sublen;
              if(write_length >= write_buffer.length)
                  flushMyBuf(false);
          }
      }

      public void write(byte[] buf) throws java.io.IOException {
          write(buf, 0, buf.length);
      }

      public void flush() throws IOException {
          if(write_length > 0)
              flushMyBuf(false);
          source.flush();
      }

      /**
       * write_length is zeroed before the source call, so the buffered bytes count as sent even if
       * source.write throws.
       */
      private void flushMyBuf(boolean isEnd) throws IOException {
          int len = write_length;
          write_length = 0;
          source.write(write_buffer, 0, len, isEnd);
      }

      /**
       * Fills the free part of the buffer with each char cast to a byte, flushing whenever no
       * space is left. Example: U+00E9 is stored as 0xE9, and U+20AC as 0xAC.
       */
      public final void print(char[] buffer, int offset, int length) throws IOException {
          byte[] writeBuffer = write_buffer;
          if(writeBuffer == null) {
            return;
          }
          
          int sublen;
          
          for(; length > 0; length -= sublen) {
              int writeLength = write_length;
              sublen = writeBuffer.length - writeLength;
              if(sublen <= 0) {
                  flushMyBuf(false);
                  sublen = writeBuffer.length;
                  writeLength = write_length;
              }
              if(length < sublen) {
                  sublen = length;
              }
              for(int i = 0; i < sublen; i++) {
                  writeBuffer[writeLength + i] = (byte)buffer[offset + i];
              }
              write_length = writeLength + sublen;
              offset += sublen;
          }
      }

      public final void print(char c) throws IOException {
          write((byte)c);
      }

      public final void print(char[] s) throws IOException {
          print(s, 0, s.length);
      }

      public final void print(String string) throws IOException {
          print(string, 0, string.length());
      }

      /**
       * Copies the string in chunks of at most 1024 chars into the reusable chars array. Example:
       * len 2500 gives chunks of 1024, 1024 and 452, and chars grows to 1024 on the first chunk.
       */
      public final void print(String string, int off, int len) throws IOException {
          while(len > 0) {
              int sublen = (len < 1024) ? len : 1024;
              if(chars == null || chars.length < sublen) {
                chars = new char[((sublen < 32) ? 32 : sublen)];
              }
              string.getChars(off, off + sublen, chars, 0);
              print(chars, 0, sublen);
              len -= sublen;
              off += sublen;
          }
      }

      public final void print(boolean b) throws IOException {
          print(String.valueOf(b));
      }

      /**
       * Integer.MIN_VALUE is printed as text because negating it overflows and stays negative.
       */
      public final void print(int i) throws IOException {
          if(i == 0x80000000) {
              print("-2147483648");
              return;
          }
          if(bytes == null) {
              bytes = new byte[32];
          }
          int j = 31;
          if(i < 0) {
              write('-');
              i = -i;
          }
          else if(i == 0) {
              write('0');
              return;
          }
          // Digits are written right to left, ending at index 30. Example: -305 writes '-', then
          // sets bytes[30]='5', bytes[29]='0' and bytes[28]='3', leaving j=28, and writes 31-28=3
          // bytes.
          while(i > 0) {
              bytes[--j] = (byte)((i % 10) + '0');
              i /= 10;
          }

          write(bytes, j, 31 - j);
      }

      public final void print(long i) throws IOException {
        // negating Long.MIN_VALUE overflows, so it is printed directly
        if(i == Long.MIN_VALUE) {
            print("-9223372036854775808");
            return;
        }
        if(bytes == null) {
            bytes = new byte[32];
        }
        int j = 31;
        if(i < 0L) {
            write('-');
            i = -i;
        }
        else
        if(i == 0L) {
            write('0');
            return;
        }
        // 48 is the character code of '0', so each remainder becomes its ASCII digit, filled from
        // index 30 downward.
        while(i > 0L) {
            bytes[--j] = (byte)(int)((i % 10L) + 48L);
            i /= 10L;
        }
        
        write(bytes, j, 31 - j);
      }

      public final void print(float f) throws IOException {
          print(String.valueOf(f));
      }

      public final void print(double d) throws IOException {
          print(String.valueOf(d));
      }

    /**
     * Calls toString directly, so a null argument throws NullPointerException.
     */
    public final void print(Object obj) throws IOException {
        print(obj.toString());
    }

    /**
     * A Writer that forwards every call to the enclosing stream's print and flush methods; its
     * close only drops the cached PrintWriter and leaves the stream open.
     */
    private static class StreamWriter extends Writer {

        final WriteStream outer;

        StreamWriter(WriteStream stream) {
            outer = stream;
        }

        public final void write(char c) throws IOException {
            outer.print(c);
        }

        public final void write(char buffer[], int offset, int length) throws IOException {
            outer.print(buffer, offset, length);
        }

        public final void write(char buffer[]) throws IOException {
            outer.print(buffer, 0, buffer.length);
        }

        public final void write(String str) throws IOException {
            outer.print(str);
        }

        public final void write(String str, int offset, int length) throws IOException {
            outer.print(str, offset, length);
        }

        public final void flush() throws IOException {
            outer.flush();
        }

        public final void close() throws IOException {
            outer.printWriter = null;
        }
    }
    
    /**
     * A new PrintWriter is built only after init, close with disableClose set, or
     * StreamWriter.close has cleared the cached one.
     */
    public PrintWriter getPrintWriter() {
        if(writer == null)
            writer = new StreamWriter(this);
        if(printWriter == null)
            printWriter = new PrintWriter(writer);
        // the writer is kept for the lifetime of this stream and reused
        return printWriter;
    }

    public void setDisableClose(boolean flag) {
        disableClose = flag;
    }
    
    /**
     * The finally block handles the source even if the final flush throws. Without disableClose,
     * source is cleared before its close, so a second close finds nothing buffered and a null
     * source and does nothing.
     */
    public final void close() throws IOException {
        try {
            if(write_length > 0)
                flushMyBuf(true);
        }
        finally {
            if(disableClose) {
                printWriter = null; // discard the writer
                return;
            }
            else {
                Stream s = source;
                source = null;
                if(s != null)
                    s.close();
            }
        }
    }

}
