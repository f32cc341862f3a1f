/*
 * Decodes hex constants and file, path and algorithm names from the byte table o at class load,
 * then serves three cached lookups built on AntiHooking. c(HookInfo) reads lines from a file that
 * AntiHooking.a locates, hashes each one through d(String), and gathers the digests as BigIntegers
 * in the shared set h. d(HookInfo) joins AntiHooking.c results for the entries of a decoded
 * directory into g, and e(HookInfo) caches one AntiHooking.a result in f. Each lookup keeps its
 * own HookInfo and merges it into the caller's info on every call, cached or not. The counters m
 * and n are rewritten modulo 128 on most paths, and their parity picks branches.
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

import android.text.TextUtils;

import app.util.text.builder.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

public final class c_2 {
   /**
    * Set once by c(HookInfo) and never cleared, so later calls return the same set without
    * rereading the file.
    */
   private static HashSet h = null;
   public static BigInteger e;
   public static BigInteger a;
   private static String f = null;
   private static String g = null;
   public static BigInteger c;
   /**
    * Collects hook findings from the file lookup in c(HookInfo); i serves d(HookInfo) and j serves
    * e(HookInfo), each merged into a caller's info on request.
    */
   private static final AntiHooking.HookInfo k = new AntiHooking.HookInfo();
   private static BigInteger d_4;
   private static BigInteger b;
   private static final AntiHooking.HookInfo i = new AntiHooking.HookInfo();
   private static final AntiHooking.HookInfo j = new AntiHooking.HookInfo();
   /**
    * n starts at 1 and m at 0; both are parity counters shared by all the decoding and lookup
    * paths.
    */
   @SuppressWarnings("unused")
   private static int n = 1;
   @SuppressWarnings("unused")
   private static int m;
   private static byte[] o;
   private static int l;

   static {
      // Must run first, because the decoder and every key below read o and l, which stay unset
      // until b() fills them.
      b();
      // With l = 248 this gives 248 & 62 = 56, and the offset is 56 | 71 = 127.
      Byte mask = (byte)(l & 62);
      Short offset = (short)(mask | 71);
      byte lengthKey = o[13];
      final String hex = b(mask, offset, lengthKey);
      // Parsed as base 16, so any non-hex character in the decoded text would throw
      // NumberFormatException and the class would fail to initialize.
      c = new BigInteger(hex, 16);

      d_4 = new BigInteger(b((byte)63, (short)189, o[13]), 16);

      // With l = 248, l >>> 2 is 62, and the offset is (62 & 3) + (62 | 3) = 2 + 63 = 65.
      b = new BigInteger(b((byte)(l >>> 2), (short)(((l >>> 2) & 3) + (((l >>> 2) | 3))), o[13]), 16);

      e = new BigInteger(b(o[15], (short)230, o[13]), 16);

      a = new BigInteger(b((byte)(-o[108]), (short)((-o[108]) | 146),
            o[13]), 16);

      new BigInteger(b((byte)63, o[19], o[13]), 16);

      int state = n;
      // (x & k) + (x | k) always equals x + k; with n = 1 this gives 74, so m becomes 74 and the
      // even result skips the throw.
      int mixed = (state & 0x49) + (state | 0x49);
      m = mixed % 128;
      if (mixed % 2 != 0) {
         throw null;
      }
   }

   /**
    * The file is read only while h is null, so a failed first read still leaves an empty set that
    * later calls reuse.
    */
   public static HashSet c(final AntiHooking.HookInfo info) {
      int state = m;
      n = ((state & 77) + (state | 77)) % 128;
      if (h == null) {
         h = new HashSet();

         BufferedReader bufferedReader = null;
         try {
            byte seed = o[3];
            // ~seed + 2 * seed reduces to seed - 1, so the offset is one less than o[3].
            final File file =
                  AntiHooking.a(
                        b((byte)65,
                              (short)(~seed + ((seed & ~0) << 1)),
                              o[15]),
                        k);

            // If locating or opening the file throws, the reader stays null and h stays empty for
            // good.
            bufferedReader = new BufferedReader(new FileReader(file));
         } catch (Exception ex) {
         }
         if (bufferedReader != null) {
            int step = m + 111;
            n = step % 128;
            if (step % 2 == 0) {
               int quotient = 49 / 0;
            }
            // The loop stops at the first exception; at end of file readLine returns null, and
            // hashing that null throws, which also ends the loop.
            while (true) {
               final byte[] digestBytes;
               try {
                  digestBytes = d(bufferedReader.readLine());
                  if (digestBytes != null) {
                     // Signum 1 reads the digest as unsigned, so it always gives a non-negative
                     // value; an empty array from d(String) adds zero.
                     h.add(new BigInteger(1, digestBytes));
                  } else {
                     // keep only the known hashes
                     h.retainAll(Arrays.asList(c, d_4, b, e, a));
                  }
               } catch (Exception ex) {
                  break;
               }
               if (digestBytes == null) {
                  int last = n + 116 - 1;
                  m = last % 128;
                  if (last % 2 != 0) {
                     throw null;
                  }
                  break;
               }
               int next = n;
               // The XOR plus shifted AND is another form of next + 111.
               m = ((next ^ 111) + ((next & 111) << 1)) % 128;
            }
         }
      }

      if (info != null) {
         int step = m + 4 - 1;
         n = step % 128;
         // k is merged on every call, so repeated calls pass the same findings to each new info.
         info.mergeHookingInfo(k);
      }
      return h;
   }

   /**
    * g is rebuilt only while null; if the directory lists no entries, g stays null, the scan
    * repeats on the next call, and null is returned.
    */
   public static String d(final AntiHooking.HookInfo info) {
      int step = n + 106 - 1;
      m = step % 128;
      if (g == null) {
          String path = b((byte)65, (short)(l & 352), o[19]);
          // list() gives bare entry names, so each one is wrapped in a decoded prefix and suffix
          // to form the path passed to AntiHooking.c.
          final String[] names = new File(path).list();
          for (String name : names) {
              StringBuilder builder = new StringBuilder(b((byte)65, (short)122, (short)26)).append(name);
              String entryPath = builder.append(b((byte)65, (short)58, o[6])).toString();
              final String found = AntiHooking.c(entryPath, b((byte)(l & 372), (short)o[13],
                      (short)(o[13] & 31 | (o[13] ^ 31))), i);
              StringBuilder collected = new StringBuilder().append(g == null ? "" : g);
              String entry;
              // Only entries with a non-empty result add text, each followed by a decoded
              // separator; an empty result still turns a null g into "", so a scan with no
              // findings caches the empty string.
              if (!TextUtils.isEmpty(found)) {
                  entry = StringUtils.builderOf(found).
                          append(b((byte)(o[3] + 2 - 1), (short)58, (short)31)).toString();
                  int state = m;
                  int mixed = (state & 105) + (state | 105);
                  n = mixed % 128;
                  if (mixed % 2 == 0) {
                      throw null;
                  }
              } else {
                  int state = n;
                  int mixed = state + 24 - 1;
                  m = mixed % 128;
                  if (mixed % 2 != 0) {
                      throw null;
                  }
                  state += 62;
                  m = (state - 1) % 128;
                  entry = "";
              }
              g = collected.append(entry).toString();
          }
      }

      if (info != null) {
          info.mergeHookingInfo(i);
      }

      String result = g;
      int last = n + 7;
      m = last % 128;
      return result;
   }

   /**
    * Hashes the string with a MessageDigest obtained through two reflective calls and returns the
    * digest bytes, or an empty array when the algorithm is unavailable.
    */
   private static byte[] d(final String s) {
      try {
         int step = m + 126 - 1;
         n = step % 128;
         byte[] result;
         MessageDigest digest;
         try {
            // The parity of the counter picks which of two decoded algorithm names is requested.
            String algorithm = step % 2 != 0 ?
                    b((byte)(o[18] + 1), (short)261, (short)29) :
                    b((byte)(o[59] % 1), (short)25116, (short)38);
            try {
               Object[] parms = new Object[]{algorithm};
               digest = (MessageDigest)Class.forName(b(o[4], o[11], o[69]))
                       .getMethod(b(o[23], (short)220, o[12]), String.class)
                       .invoke(null, parms);
            } catch (Throwable t) {
               // Unwrapping the invocation cause lets a NoSuchAlgorithmException thrown by the
               // target reach the handler below.
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }

            // getBytes() uses the platform default charset, so the same text can hash differently
            // under another charset.
            digest.update(s.getBytes());
         } catch (NoSuchAlgorithmException ex) {
            return new byte[]{};
         }

         int mixed = n;
         m = (((mixed | 0x43) << 1) - (mixed ^ 0x43)) % 128;

         try {
            result = (byte[]) Class.forName(b(o[4], o[11], o[69]))
                    .getMethod(b((byte) (-o[108]), (short) 117, (byte) (o[19] - 1)))
                    .invoke(digest);
         } catch (Throwable t) {
            try {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            } catch (NoSuchAlgorithmException ex) {
               return new byte[]{};
            }
         }

         int last = m + 48 - 1;
         n = last % 128;
         if (last % 2 == 0) {
            int quotient = 15 / 0;
         }
         return result;
      } catch (Throwable t) {
         // Any other throwable, checked or not, reaches the caller with its original type through
         // rethrow.
         throw rethrow(t);
      }
   }

   /**
    * f is computed once and cached, and j is merged into info on each call.
    */
   public static String e(final AntiHooking.HookInfo info) throws Exception {
      int state = m;
      int step = state + 10 - 1;
      n = step % 128;
      if (step % 2 == 0) {
         throw null;
      }

      if (f == null) {
         state += 55;
         n = state % 128;
         byte seed;
         short offset;
         byte lengthKey;
         // The counter's parity picks which pair of table bytes seeds the decoder; the length key
         // is negated before use.
         if (state % 2 == 0) {
            seed = o[91];
            offset = seed;
            lengthKey = o[8];
         } else {
            seed = o[13];
            offset = seed;
            lengthKey = o[25];
         }
         f = AntiHooking.a(b(seed, offset, (byte)-lengthKey), false, j);
      }

      if (info != null) {
         int check = n + 82 - 1;
         m = check % 128;
         info.mergeHookingInfo(j);
         if (check % 2 != 0) {
            throw null;
         }
         int next = n + 91;
         m = next % 128;
         if (next % 2 != 0) {
            throw null;
         }
      }

      int last = m + 5;
      n = last % 128;
      return f;
   }

   // Decodes a string from the string table.
   private static String b(int charBase, short offset, short lengthKey) {
      int step = n + 25;
      m = step % 128;
      byte[] table;
      int current;
      int position;
      byte[] chars;
      int lastIndex;
      // The parity of n + 25 picks one of two setups for the start value, length and table
      // position.
      if (step % 2 != 0) {
         table = o;
         current = charBase | 0xF;
         int size = lengthKey | 0x24;
         position = offset + 126;
         chars = new byte[size];
         lastIndex = size + 42;
      } else {
         table = o;
         current = 112 - charBase;
         // The output length is 32 minus the key, so a key of 0 gives 32 bytes, with the last
         // index at size - 1.
         int size = 32 - lengthKey;
         position = offset + 4;
         chars = new byte[size];
         lastIndex = size - 1;
      }
      int count = 0;
      for (;;) {
         chars[count] = ((byte)current);
         if (count == lastIndex) {
            // The String(byte[], int) constructor uses 0 as the high byte for each char, so each
            // byte maps to one char.
            String str = new String(chars, 0).intern();
            int endCheck = n + 57;
            m = endCheck % 128;
            if (endCheck % 2 != 0) {
               throw null;
            }
            return str;
         }
         count++;
         byte delta = table[position];
         int check = n + 123;
         m = check % 128;
         if (check % 2 != 0) {
            current = current % delta & 0x2A;
            position += 119;
            continue;
         }
         // On this path each next byte is the previous byte plus table[position] minus 3, moving
         // one table entry forward each time.
         position++;
         current = current + delta - 3;
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
      // The unchecked cast to T erases at run time, which lets checked exceptions pass without a
      // throws clause; the RuntimeException return type lets callers write throw rethrow(t).
      throw (T) thrown;
   }

   private static void b() {
      o = new byte[] { 61, 91, 84, 101, 6, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 34, 27, 17, 3, -15, 9,
            1, -30, 40, 1, 1, 17, 4, 7, 52, 2, 2, -45, 4, 50, -44, 49, 1, -42, -1, 8, 50, 0, -42, 52, -44, 46, 3,
            -37, 2, -5, 8, 50, 0, 8, -49, 55, -1, 7, 55, 13, -6, 11, 0, 8, -6, 5, 48, 6, -43, 5, 1, 50, 1, -40, -2,
            52, -40, -6, 7, 2, 4, 6, 47, -43, 47, -37, -5, 8, 46, 5, 2, 6, -49, 9, 3, 5, 68, 5, 0, -9, 71, 9, -3, 4,
            -12, 11, -59, 54, 22, -9, 6, -5, -51, 69, 5, 0, 4, 8, 1, 1, 17, 4, 68, 5, 0, -9, -49, 1, 4, -4, 4, 53,
            2, -38, -1, 6, 46, -42, 6, 46, -43, 1, 50, 4, -44, 7, -3, 2, 3, 53, 5, 2, 0, 2, 5, 5, 2, 4, -42, 2, 0,
            8, 1, 49, 3, 5, -49, 52, -39, 0, 46, -37, 43, -37, -4, 55, 0, -44, 49, 4, -40, 49, -43, -3, 10, -5, 9,
            -1, 51, 11, -3, 8, 0, 47, 3, 8, -1, 3, -43, 4, 0, 55, -48, 9, 44, -42, -2, 10, 5, -1, -1, 5, 54, -45, 3,
            5, 45, 3, 6, 0, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5, -39, 46, -40, -3, 6, 3, 52, 2, 0, 4, -42, 48, -44,
            5, 46, -43, 53, -46, 2, 50, -44, 6, 6, -4, 3, 6, 50, 4, 2, -46, 53, -6, -12 };
      // l feeds several decoder keys in the static block, so changing it changes every string
      // derived from it.
      l = 248;
   }

}
