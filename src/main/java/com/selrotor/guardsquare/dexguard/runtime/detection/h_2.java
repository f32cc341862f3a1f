/*
 * A thread that drains an input stream line by line into the public buffer c, ending each line
 * with a line feed, and closes the reader at end of stream. An IOException ends the thread without
 * closing the reader. c is a plain StringBuilder, so it should be read only after the thread has
 * finished, for example after join().
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class h_2 extends Thread {
   @SuppressWarnings("unused")
   private static int b = 1;
   @SuppressWarnings("unused")
   private static int a;
   private final BufferedReader d;
   public final StringBuilder c;

   public h_2(final InputStream inputStream) {
      this.d = new BufferedReader(new InputStreamReader(inputStream));
      this.c = new StringBuilder();
   }

   @Override
   public final void run() {
      String readLine;
      while (true) {
         try {
            readLine = this.d.readLine();
            if (readLine == null) {
               this.d.close();
               return;
            }
            final StringBuilder output = this.c;
            final String terminatedLine = readLine
                  + new String(new byte[] { 0xa }, 0).intern();
            output.append(terminatedLine);
         } catch (IOException e) {
            return;
         }
         int state = b;
         a = ((state & 0x65) + (state | 0x65)) % 128;
      }
   }
}
