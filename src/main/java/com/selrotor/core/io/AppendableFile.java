/*
 * Wraps one file on disk and offers appending, overwriting, reading as text or bytes, deleting and
 * querying existence, size and modification time. Each method opens its own stream for one call
 * and closes it in a finally block, so no stream is held between calls. Open failures are passed
 * to CaughtExceptionManager first. The write methods then rethrow them, and the read methods
 * return null instead.
 */
package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class AppendableFile implements IAppendableFile {
/**
 * Together with keyChars, this feeds every decodeString call; both are set by initKeyTables from
 * the static initializer.
 */
private static long xorKey;
private static char[] keyChars;
/**
 * Assigned only in the constructors, which reject null, so every instance method can use it
 * without a null check.
 */
private File file;

public AppendableFile(String location) throws NullPointerException
  {
    if (location == null)
    {
      throw new NullPointerException(decodeString((char) 0, 0, 46).intern());
    }

    this.file = new File(location);
  }

public AppendableFile(File l) throws NullPointerException
  {
    if (l == null)
    {
      throw new NullPointerException(decodeString((char) 0, 0, 46).intern());
    }

    this.file = l;
  }

    /**
     * The def byte is written right after bt, so each call grows the file by bt.length + 1 bytes.
     * For example, three bytes plus a newline add four.
     */
    @Override
public void append(byte[] bt, byte def) throws IOException
  {
    if (!this.file.exists())
    {
      this.file.createNewFile();
    }

    OutputStream out = null;

    try
    {
      // The true flag positions writes at the end, so existing content is kept.
      out = new FileOutputStream(this.file, true);
      out.write(bt, 0, bt.length);
      out.write(def);
    }
    catch(FileNotFoundException ex)
    {
      // The handler only observes the failure; the same exception is rethrown so the caller still
      // sees it.
      CaughtExceptionManager.handleException(ex);
      // The message text is still decoded but not written anywhere.
      decodeString((char) 0, 46, 39).intern();
      ex.getMessage();
      throw ex;
    }
    finally
    {
      // out stays null when opening failed, so close runs only for a stream that was actually
      // created.
      if (out != null)
      {
        out.close();
      }
    }
  }

    @Override
public void append(String str) throws IOException
  {
    if (!this.file.exists())
    {
      this.file.createNewFile();
    }

    Writer out = null;

    try
    {
      // FileWriter encodes str with the platform default charset.
      out = new FileWriter(this.file, true);
      out.write(str);
    }
    catch(FileNotFoundException ex)
    {
      CaughtExceptionManager.handleException(ex);
      decodeString((char) 0, 46, 39).intern();
      ex.getMessage();
      throw ex;
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }

    @Override
public void append(byte b) throws IOException
  {
    // Unlike the other two append overloads, this one does not check exists or create the file
    // first.
    OutputStream out = null;

    try
    {
      out = new FileOutputStream(this.file, true);
      out.write(b);
    }
    catch(FileNotFoundException ex)
    {
      CaughtExceptionManager.handleException(ex);
      decodeString((char) 0, 46, 39).intern();
      ex.getMessage();
      throw ex;
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }

    @Override
public void save(byte[] bt, int index, int max) throws IOException
  {
    OutputStream out = null;

    decodeString('\u6042', 339, 22).intern();
    this.file.getPath();

      try {
          decodeString('\u7806', 252, 35).intern();
          this.file.getPath();
          // Without the append flag the stream truncates the file. max is a byte count, not an end
          // index, so index 2 with max 3 writes bt[2] through bt[4].
          out = new FileOutputStream(this.file);
          out.write(bt, index, max);
      } catch (FileNotFoundException ex) {
          CaughtExceptionManager.handleException(ex);
          decodeString((char) 0, 287, 52).intern();
          this.file.getPath();
          ex.getMessage();
          throw ex;
      } finally {
          if (out != null) {
              out.close();
          }
      }
  }

    @Override
public void save(String text) throws IOException
  {
    PrintStream out = null;

    decodeString('\u177a', 234, 18).intern();
    file.getPath();

    try
    {
      decodeString('\u7806', 252, 35).intern();
      file.getPath();
      // PrintStream records write errors in an internal flag rather than throwing, so only a
      // failure to open reaches the catch.
      out = new PrintStream(new FileOutputStream(this.file));
      out.print(text);
    }
    catch(FileNotFoundException ex)
    {
      CaughtExceptionManager.handleException(ex);
      decodeString((char) 0, 287, 52).intern();
      file.getPath();
      ex.getMessage();
      throw ex;
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }

    @Override
public String read()
  {
    decodeString('\uc9ae', 85, 17).intern();
    this.file.getPath();
    // The file length only sizes the chunk buffer. The minimum of 1 matters for an empty file:
    // reading into a zero-length array returns 0, never -1, and the loop would not end.
    char[] buffer = new char[Math.max(1, (int) this.file.length())];
    InputStream in = null;
    Reader reader = null;

    try
    {
      in = new FileInputStream(this.file);
      reader = new BufferedReader(new InputStreamReader(in));

      Writer writer = new StringWriter();

      while(true)
      {
        int n = reader.read(buffer);
        if (n == -1)
        {
          break;
        }

        writer.write(buffer, 0, n);
      }

      reader.close();
      in.close();

      String result = writer.toString();
      decodeString((char) 0, 102, 29).intern();
      this.file.getPath();

      return result;
    }
    catch(IOException ex)
    {
      CaughtExceptionManager.handleException(ex);
      decodeString('\udd3c', 131, 37).intern();
      ex.getMessage();

      // Callers must handle null, which stands for any read failure.
      return null;
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch(IOException ignored)
        {
        }
      }

      if (in != null)
      {
        try
        {
          in.close();
        }
        catch(IOException ignored)
        {
        }
      }
    }
  }

    @Override
public byte[] readBytes() throws FileNotFoundException
  {
    decodeString((char) 0, 168, 22).intern();
    file.getPath();

    int len = (int) this.file.length();
    byte[] buffer = new byte[len];
    byte[] tmp = new byte[len];
    // The stream is opened before the try, so a missing file throws FileNotFoundException to the
    // caller without reaching the handler.
    InputStream in = new FileInputStream(this.file);

    try
    {
      int numRead = in.read(buffer, 0, len);
      // For a 10-byte file where the first read returns 6, remaining becomes 4.
      int remaining = len - numRead;

      // Keep reading until the whole file length is filled or nothing more arrives.
      while(numRead > 0 && remaining > 0)
      {
        numRead = in.read(tmp, 0, remaining);
        // len - remaining is the next unfilled index in buffer, 6 in that example, so each chunk
        // lands directly after the previous one.
        System.arraycopy(tmp, 0, buffer, len - remaining, numRead);
        remaining -= numRead;
      }

      in.close();
      return buffer;
    }
    catch(IOException ex)
    {
      CaughtExceptionManager.handleException(ex);
      decodeString((char) 0, 190, 44).intern();
      file.getPath();
      ex.getMessage();

      return null;
    }
    finally
    {
      try
      {
        in.close();
      }
      catch(IOException ignored)
      {}
    }
  }

    @Override
public void deleteFile() throws IOException
  {
    decodeString('\u648c', 361, 23).intern();
    this.file.getPath();

    // An existing file is deleted without checking the result; only a missing file leads to the
    // IOException below.
    if (this.file.exists())
    {
      decodeString((char) 0, 384, 35).intern();
      this.file.delete();
      return;
    }

    decodeString((char) 0, 419, 52).intern();
    this.file.getPath();
    throw new IOException(decodeString((char) 0, 471, 14).intern());
  }

    @Override
public boolean exists()
  {
    decodeString((char) 0, 485, 19).intern();
    this.file.getPath();

    return this.file.exists();
  }

    @Override
public String filePath()
  {
    return this.file.getPath();
  }

    @Override
public long getFileSize()
  {
    if (this.file == null)
    {
      return 0;
    }

    // A missing file and an empty file both report 0, so callers cannot tell them apart from this
    // value.
    if (!this.file.exists())
    {
      return 0;
    }

    long length = this.file.length();

    return length;
  }

    @Override
public long lastModified()
  {
    long last;

    try
    {
      // File.lastModified already returns 0 for a missing file; the catch covers exceptions such
      // as SecurityException and also yields 0.
      last = this.file.lastModified();
    }
    catch(Exception ex)
    {
      CaughtExceptionManager.handleException(ex);
      return 0;
    }

    return last;
  }

    /**
     * Builds len chars from keyChars starting at offset, XORing each with seed and with xorKey
     * multiplied by the char's index. offset + len must stay within keyChars.
     */
    private static String decodeString(char seed, int offset, int len) {
        char[] decoded = new char[len];

        for (int i = 0; i < len; i++) {
            decoded[i] = (char) (seed ^ (keyChars[offset + i] ^ (xorKey * i)));
        }

        String string = new String(decoded);

        return string;
    }

    static {
        // This runs when the class is initialised, so the tables are set before any constructor or
        // method can call decodeString. The Logger instance is created but not kept.
        initKeyTables();

        new Logger();
    }

    public static void initKeyTables()
    {
        xorKey = -267514455298188455L;
        keyChars = new char[]{};
    }
}
