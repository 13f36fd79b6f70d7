package com.ibm.pvc.txncontainer.internal.osgi;

import com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.LogWriter;

import java.util.MissingResourceException;

import org.osgi.service.log.LogService;

/**
 * The <code>OSGiLogWriter</code> class provides EJB Container logging using
 * the OSGi LogService when running a deployed OSGi environment.
 */
public class OSGiLogWriter implements LogWriter {

  /**
   * Writes the message.
   *  
   * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(com.ibm.pvc.txncontainer.internal.util.logger.LogPriority, java.lang.Object)
   */
  public void write(LogPriority priority, Object msg) {
    try {
      // Every tracked LogService receives the message. MissingResourceException means none is
      // available, and output then falls back to the console writer.
      LogService[] logServices = getLogServices();
      int osgiLevel = logPriorityToOSGiLevel(priority);
      for (int i = 0; i < logServices.length; i++) {
        // LogService takes a String, so the message object is converted with toString for each
        // service.
        logServices[i].log(osgiLevel, msg.toString());
      }
    }
    catch (MissingResourceException e) {
      // Log services not available.
      getConsoleLogWriter().write(priority, msg);
    }
  }
  
  /**
   * Writes the message and exception.
   *  
   * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(com.ibm.pvc.txncontainer.internal.util.logger.LogPriority, java.lang.Object, java.lang.Throwable)
   */
  public void write(LogPriority priority, Object msg, Throwable t) {
    try {
      LogService[] logServices = getLogServices();
      int osgiLevel = logPriorityToOSGiLevel(priority);
      for (int i = 0; i < logServices.length; i++) {
        logServices[i].log(osgiLevel, msg.toString(), t);
      }
    }
    catch (MissingResourceException e) {
      // Log services not available.
      getConsoleLogWriter().write(priority, msg, t);
    }
  }

  /**
   * Convert the priority level to the equivalent OSGi LogServcice
   * priotity level.
   * @param priority is to be convered to the equivalent OSGi level.
   * @return the OSGi priority level.
   */
  protected int logPriorityToOSGiLevel(LogPriority priority) {
    int osgiLevel;
    // OSGi has only four levels. FATAL and ERROR both map to LOG_ERROR, and DEBUG and TRACE both
    // map to LOG_DEBUG. Any other priority becomes LOG_ERROR so the message is still written.
    if (priority == LogPriority.FATAL) { osgiLevel = LogService.LOG_ERROR; }
    else if (priority == LogPriority.ERROR) { osgiLevel = LogService.LOG_ERROR; }
    else if (priority == LogPriority.WARNING) { osgiLevel = LogService.LOG_WARNING; }
    else if (priority == LogPriority.INFO) { osgiLevel = LogService.LOG_INFO; }
    else if (priority == LogPriority.DEBUG) { osgiLevel = LogService.LOG_DEBUG; }
    else if (priority == LogPriority.TRACE) { osgiLevel = LogService.LOG_DEBUG; }
    else { osgiLevel = LogService.LOG_ERROR; } // Should never happen
    return osgiLevel;
  }
  
  /**
   * The log services tracked by the started container bundle.
   * @throws MissingResourceException if there are none, or the bundle is not started.
   */
  private LogService[] getLogServices() {
    LogTracker logTracker = EEJBActivator.getLogTracker();
    if (logTracker == null) {
      throw new MissingResourceException("No log tracker", LogService.class.getName(), "");
    }
    return logTracker.getLogServices();
  }

  /**
   * Returns the <code>ConsoleLogWriter</code> instance.  A lazy singlton
   * approach is used.
   * 
   * @return the <code>ConsoleLogWriter</code> instance.
   */
  private synchronized LogWriter getConsoleLogWriter() {
    // The console writer is created only on the first fallback. The method is synchronized so
    // concurrent writers share one instance.
    if (_consoleLogWriter == null) { _consoleLogWriter = new ConsoleLogWriter(); }
    return _consoleLogWriter;
  }
    
  /**
   * This is an instance field, not a static one, so each OSGiLogWriter keeps its own console
   * writer.
   */
  private LogWriter _consoleLogWriter = null;

}
