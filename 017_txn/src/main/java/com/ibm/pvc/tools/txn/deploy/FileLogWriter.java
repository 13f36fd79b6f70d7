/*
 * Log writer that prints to the file named by the etc.log.file.name system property, or to
 * standard output when that property is unset.
 */
package com.ibm.pvc.tools.txn.deploy;

import com.ibm.pvc.txncontainer.internal.util.logger.AbstractLogWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class FileLogWriter extends AbstractLogWriter {
    public FileLogWriter() throws RuntimeException {
        super();
    }

    /**
     * The file is created or overwritten; if it cannot be opened, the stack trace is printed and
     * null is returned.
     */
    protected PrintStream generatePrintStream() throws RuntimeException {
        String fileName = System.getProperty("etc.log.file.name");
        if (fileName == null) {
            return System.out;
        } else {
            try {
                PrintStream out = new PrintStream(
                        new FileOutputStream(fileName));
                return out;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
