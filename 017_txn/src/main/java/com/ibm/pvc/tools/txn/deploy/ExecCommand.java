/*
 * Starts an external command as soon as the object is built and copies its standard output and
 * error into one stream, each on its own thread. Callers then call waitFor to drain both pipes and
 * get the exit code.
 */
package com.ibm.pvc.tools.txn.deploy;

import com.ibm.pvc.tools.txn.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExecCommand {
  
    private Process  proc;

    private Thread stdoutSink;
    private Thread stderrSink;

    public ExecCommand(String command, OutputStream out) throws IOException {
    	// On Linux the command runs through /bin/sh -c so shell syntax works; elsewhere exec
    	// splits it on whitespace.
    	if(System.getProperty("os.name").equals("Linux")){
    		String[] cmds = new String[3];
    		cmds[0]="/bin/sh";
    		cmds[1]="-c";
    		cmds[2]=command;
  		    proc = Runtime.getRuntime().exec(cmds);
    	}
        else	
        	proc = Runtime.getRuntime().exec(command);
    		
        // Both pipes write into the same out stream, so stdout and stderr lines can interleave.
        stdoutSink = new StreamPipe(proc.getInputStream(), out);
        stderrSink = new StreamPipe(proc.getErrorStream(), out);

        stdoutSink.start();
        stderrSink.start();
    }

    /**
     * Joining both threads first means all output has reached out before the exit code is
     * returned.
     */
    public int waitFor() throws InterruptedException {
	// wait for all input to be processed
	stdoutSink.join();
	stderrSink.join();
	// wait for the process to exit
	return proc.waitFor();
    }

    class StreamPipe extends Thread {
  
        InputStream in;
        OutputStream out;

        StreamPipe(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }
  
        public void run() {
	    try {
                FileUtil.copyStream(in, out);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
        }
    }
}
