package com.valsaza.sypbatch.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.swing.JTextArea;

/**
 * When visible, shows the output of this process (the server) or the output
 * of a client's java.util.logging.Logger used by the client to send log
 * messages to a file.  Note, a logger must use a java.util.logging.StreamHandler
 * which in turn uses a PipedOutputStream via the constructor to get
 * the output.  Note, if you omit a formatter, StreamHandler will provide
 * you with a default formatter (java.util.logging.SimpleFormatter).
 */
@SuppressWarnings("serial")
public class ConsoleTextArea extends JTextArea {

   PipedInputStream pin = new PipedInputStream();
   PipedOutputStream pout;

   public ConsoleTextArea(Logger logger) {
      super(30, 80);

      try {
         pout = new PipedOutputStream(pin);
         logger.addHandler(new StreamHandler(pout, new SimpleFormatter()) {
            // Each record is flushed, so it shows at once.
            public synchronized void publish(LogRecord record) {
               super.publish(record);
               flush();
            }
         });
      } catch (IOException e) {
         logger.warning("[Error creating PipedOutputStream.  No console available.]");
      }

      setEditable(false);

      new ReaderThread(pin).start();
   }

   class ReaderThread extends Thread {

      PipedInputStream pipeIn;

      ReaderThread(PipedInputStream pin) {
         pipeIn = pin;
      }

      public void run() {
         final char[] buf = new char[1];
         // Decodes as the handler encodes, the platform's charset, so a character of several
         // bytes arrives whole.
         final InputStreamReader in = new InputStreamReader(pipeIn);
         int i = 0;
         while (i != -1) {
            try {
               while ((i = in.read()) != -1) {
                  buf[0] = (char) i;
                  append(new String(buf));
               }
            } catch (IOException e) {
               // The last thread that wrote has ended: wait for the next writer.
               try {
                  sleep(500);
               } catch (InterruptedException ie) {
                  return;
               }
            }
         }
      }
   }
}
