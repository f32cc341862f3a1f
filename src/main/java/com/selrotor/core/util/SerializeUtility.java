package com.selrotor.core.util;

import cipher.key.IntDivider;

import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class SerializeUtility<T> implements ISerialize<T> {

    public static void initKeys()
    {
        keyInt = 0;
        keyChar = '\u64e0';
        keyLong = 0L;
    }
    static
    {
        initKeys();
        Logger l = new Logger();
    }
    private static String decryptString(int i, String s, String keyFT, char keyS, String keyW) {
    	int iterator1 = 0;
    	
    	char[] v = keyW != null ? keyW.toCharArray() : null;
    	
    	char[] f = keyFT != null ? keyFT.toCharArray() : null;
    	
        char[] data = s != null ? s.toCharArray() : null;
        long key2 = keyLong;
        int key3 = keyInt;
        char key4 = keyChar;
        
        char[] Ret = new char[data.length];

        char[] key1=f.clone();
        char[] key5 = v.clone();
        key1[0] ^= keyS;
        key5[2] += i;
        
        for(iterator1 = 0; iterator1 < data.length; ++iterator1) {
        	
        	IntDivider.advanceKey(key1, key5, iterator1);
            Ret[iterator1] = (char)(data[iterator1] ^ key1[(iterator1 + 3) % 4] ^ (int)key2 ^ key3 ^ key4);
        }
        return new String(Ret);
    }

    @Override
    public T fromBytes(byte[] bytes) throws NullPointerException, SerializeException
    {
        if(bytes == null) {
            throw new NullPointerException(decryptString(0, "", "", '\u3414', "").intern());
        }
        else
        {
            T result;
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                result =  (T)ois.readObject();
                return result;
            } catch (OptionalDataException ex) {
                decryptString(69750258, "", "", '\u0000', "").intern();
                throw new SerializeException(ex);
            } catch (StreamCorruptedException ex) {
                decryptString(69750258, "", "", '\u0000', "").intern();
                throw new SerializeException(ex);
            } catch (IOException ex) {
                decryptString(69750258, "", "", '\u0000', "").intern();
                throw new SerializeException(ex);
            } catch (ClassNotFoundException ex) {
                decryptString(69750258, "", "", '\u0000', "").intern();
                throw new SerializeException(ex);
            }finally {
                try {
                    if (ois != null)
                    {
                        ois.close();
                    }
                } catch (Throwable ex) {
                    decryptString(-1160698615, "", "", '\u0000', "").intern();
                }
            }
        }
    }

    @Override
    public byte[] toBytes(T object)  throws NullPointerException, SerializeException {
        ObjectOutputStream oos = null;
        byte[] result;
        if(object != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.flush();
                bos.flush();
                result = bos.toByteArray();
            } catch (IOException ex) {
                decryptString(-1851290575, "", "", '\uabcb', "").intern();
                throw new SerializeException(ex);
            }
            finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }
                } catch (Throwable ex) {
                    decryptString(-1160698615, "", "", '\u0000', "").intern();
                }
            }
        }
        else
        {
            throw new NullPointerException(decryptString(0, "", "", '\u0000', "").intern());
        }
        return result;
    }

    
    private static int sequenceA = 1;
    private static int sequenceB = 0;
    private static long keyLong;
    private static int keyInt;
    private static char keyChar;
}

;
