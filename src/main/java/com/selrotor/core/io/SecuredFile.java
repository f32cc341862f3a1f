package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecureUtilityException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

public class SecuredFile implements IFile
{
    /** The key used to decode strings. */
    private static long XOR_KEY;

    /** The encoded string data. */
    private static char[] encodedData;

    static
    {
        initKeys();
    }

    /*
     * Decodes a portion of encodedData by XOR with the key parameter and the scaled character index.
     */
    /**
     * Decode string.
     *
     * @param key
     *            the key
     * @param offSet
     *            the off set
     * @param length
     *            the length
     * @return the string
     */
    private static String decodeString(char key, int offSet, int length)
    {
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++)
        {
            decoded[i] = (char) (encodedData[offSet + i] ^ i * XOR_KEY ^ key);
        }
        return new String(decoded);
    }

    /** The secure utility. */
    private ISecureUtility secureUtility;

    /** The path. */
    private final String path;

    static
    {
        new Logger();
    }

    /**
     * Instantiates a new SecuredFile object and sets the file and secure utility.
     *
     * @param path
     *            the path
     *
     * @throws NullPointerException
     *             the null pointer exception
     *
     * @param key
     *            the key
     */
    public SecuredFile(String path, String key) throws NullPointerException
    {
        super();
        if (path == null)
            throw new NullPointerException(decodeString((char) 0, 0, 43).intern());
        this.path = path;
        this.secureUtility = new SecureUtility(key);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#deleteFile()
     */
    /**
     * Delete file.
     *
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void deleteFile() throws IOException
    {
        decodeString((char) 22881, 319, 23).intern();

        File file = new File(path);

        if (file.exists() == true)
        {
            decodeString((char) 0, 342, 35).intern();
            file.delete();
        }
        else
        {
            decodeString((char) 0, 377, 52).intern();
            throw new IOException(decodeString((char) 44020, 429, 14).intern());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#exists()
     */
    /**
     * Exists.
     *
     * @return true, if successful
     */
    @Override
    public boolean exists()
    {
        decodeString((char) 0, 443, 19).intern();
        File file = new File(path);
        return file.exists();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#filePath()
     */
    /**
     * File path.
     *
     * @return the string
     */
    @Override
    public String filePath()
    {
        return path;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#lastModified()
     */
    /**
     * Last modified.
     *
     * @return the long
     */
    @Override
    public long lastModified()
    {
        long modified = 0L;
        try
        {
            File file = new File(path);
            modified = file.lastModified();
        }
        catch (Exception ex)
        {
            CaughtExceptionManager.handleException(ex);
        }
        return modified;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#read ()
     */
    /**
     * Read.
     *
     * @return the string
     * @throws SecureUtilityException
     *             the secure utility exception
     */
    @Override
    public String read() throws SecureUtilityException
    {
        String fileContents = null;
        decodeString((char) 0, 43, 17).intern();

        File file = new File(path);
        // At least one char so that reading an empty file reaches the end of the stream
        char[] charStream = new char[Math.max(1, (int) file.length())];
        InputStream istream = null;
        BufferedReader reader = null;

        try
        {
            istream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(istream));
            Writer buffer = new StringWriter();

            for (int n = reader.read(charStream); n != -1; n = reader.read(charStream))
                buffer.write(charStream, 0, n);

            reader.close();
            istream.close();

            fileContents = buffer.toString();

            fileContents = secureUtility.decrypt(fileContents);
            decodeString((char) 0, 60, 29).intern();
            return fileContents;
        }
        catch (IOException ex)
        {
            CaughtExceptionManager.handleException(ex);
            decodeString((char) 0, 89, 37).intern();
            ex.getMessage();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // Silently Ignore
                }
            }

            if (istream != null)
            {
                try
                {
                    istream.close();
                }
                catch (IOException e)
                {
                    // Silently Ignore
                }
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#readBytes()
     */
    /**
     * Read bytes.
     *
     * @return the byte[]
     * @throws FileNotFoundException
     *             the file not found exception
     */
    @Override
    public byte[] readBytes() throws FileNotFoundException
    {
        decodeString((char) 0, 126, 22).intern();

        File file = new File(path);

        int size = (int) file.length();

        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        InputStream in = new FileInputStream(file);

        try
        {
            int read = in.read(bytes, 0, size);

            int toRead = size - read;
            while ((read > 0) && (toRead > 0))
            {
                read = in.read(tmpBuff, 0, toRead);
                System.arraycopy(tmpBuff, 0, bytes, size - toRead, read);
                toRead = toRead - read;
            }

            // Insure our Streams are all cleaned up
            in.close();

            return secureUtility.decrypt(bytes);
        }
        catch (IOException ex)
        {
            CaughtExceptionManager.handleException(ex);
            decodeString((char) 30075, 148, 44).intern();
            ex.getMessage();
            if (in == null)
                return null;

            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // Silently Ignore
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // Silently Ignore
                }
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#save(java.lang.String)
     */
    /**
     * Save.
     *
     * @param data
     *            the data
     */
    @Override
    public void save(String data)
    {
        decodeString((char) 49165, 192, 18).intern();
        PrintStream ostream = null;

        File file = new File(path);

        try
        {
            decodeString((char) 0, 210, 35).intern();
            ostream = new PrintStream(new FileOutputStream(file));
            ostream.print(secureUtility.encrypt(data));
        }
        catch (FileNotFoundException ex)
        {
            CaughtExceptionManager.handleException(ex);
            decodeString((char) 50540, 245, 52).intern();
            ex.getMessage();
        }
        finally
        {
            if (ostream != null)
                ostream.close();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selrotor.core.io.IFile#save(byte[], int, int)
     */
    /**
     * Save.
     *
     * @param data
     *            the data
     * @param offset
     *            the offset
     * @param length
     *            the length
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void save(byte[] data, int offset, int length) throws IOException
    {
        decodeString((char) 46392, 297, 22).intern();
        OutputStream ostream = null;

        File file = new File(path);

        try
        {
            decodeString((char) 0, 210, 35).intern();
            ostream = new FileOutputStream(file);
            byte[] content = secureUtility.encrypt(Arrays.copyOfRange(data, offset, offset + length));
            ostream.write(content, 0, content.length);
        }
        catch (FileNotFoundException ex)
        {
            CaughtExceptionManager.handleException(ex);
            decodeString((char) 50540, 245, 52).intern();
            ex.getMessage();
            throw ex;
        }
        finally
        {
            if (ostream != null)
            {
                ostream.close();
            }
        }
    }

    public static void initKeys()
    {
        XOR_KEY = 7656315174240402002L;
        encodedData = new char[] {};
    }
}
