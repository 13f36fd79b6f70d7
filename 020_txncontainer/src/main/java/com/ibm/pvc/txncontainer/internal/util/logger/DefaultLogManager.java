package com.ibm.pvc.txncontainer.internal.util.logger;

import com.ibm.pvc.txncontainer.internal.util.Reflector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/** DefaultLogManager
 * 
 * Descr: 
 * Default (singleton) implementation of LogManager.
 * 
 */
public class DefaultLogManager implements LogManager {

		
	/** 
	* name of System property identifying LogWriters;  
	* System property may list more than one LogWriter, delimited by LOG_WRITERS_DELIMITER
	*/
	private static final String LOG_WRITERS_PROPERTY_NAME = "eejb.logging.logwriters";

	/** 
	 * Default value for LOG_WRITERS system property
	 */
	private static final String LOG_WRITERS_DEFAULT_VALUE = "com.ibm.pvc.txncontainer.internal.osgi.OSGiLogWriter=error";

	/** 
	 * Delimiter for list of log writers (listed in system property)
	 */
	private static final String LOG_WRITERS_DELIMITER = ",";

	/** 
	 * Delimiter for separating LogWriter class name from its minimum log priority 
	 */
	private static final String LOG_WRITER_LEVEL_DELIMITER = "=";

	/**
	 * System property prefix for package-level minimum Priority exceptions
	 */
	private static final String MIN_PRIORITY_PROPERTY_PREFIX = "eejb.logging.priority.";

	/**
	 * System property containing Logger class name
	 */
	private static final String LOGGER_PROPERY_NAME = "eejb.logging.logger";

	/**
	 * Default value of Logger class name, if system property not found.
	 */
	private static final String LOGGER_DEFAULT_VALUE = "com.ibm.pvc.txncontainer.internal.util.logger.DefaultLogger";

	/**
	 * Singleton LogWriterAggregator, to be used by all Logger instances
	 */
	private LogWriterAggregator _aggregateWriter = null;
	
	/**
	 * Map<Class, Logger>.  
	 * One Logger instance per client Class.
	 */
	private Map _classToLogger = null;
	
	/**
	 * Map<String, LogPriority>.  
	 * Key = package prefix.  
	 * Value = minimum LogPriority for this package prefix.
	 * 
	 * Used to determine minimum LogPriority for specific classes.
	 */
	private Map _packagePrefixToMinPriority = null;

	/**
	 * Lazily filled caches of the interface Class objects passed to Reflector. They stay null
	 * until first use.
	 */
	static Class logWriterInterfaceClass;
	static Class loggerInterfaceClass;
	
	/**
	 * Constructor
	 */
	public DefaultLogManager() {
		
		super();

		_classToLogger = new HashMap();
		// The "" entry is the root of the prefix walk. It gives ERROR to anything without a more
		// specific setting, and the walk stops on any cached prefix.
		_packagePrefixToMinPriority = Collections.synchronizedMap(new HashMap());
		
		// Set default priority
		_packagePrefixToMinPriority.put(
									"",
									LogPriority.ERROR);
		
		// At this point, we know we're going to use the system log writers.
		// Look up the logwriter itself, stick it in here.
		initializeSystemLogWriter();
	}
		
	/**
	 * Construct (or retrieve, if already created) Logger for given Class.
	 * 
	 * @param clazz Client class.
	 * @return Logger for client class.
	 */
	public Logger getLogger(Class clazz) {
		
		Logger logger = null;
		
		// Lookup and creation share one lock, so each class gets exactly one Logger even under
		// concurrent first calls.
		synchronized(_classToLogger) {
		
			logger = (Logger) _classToLogger.get(clazz);
		
			if (logger == null) {
				
				// No previously created logger for this Class.
				// Create new one.
				logger = generateLogger(clazz);
				_classToLogger.put(clazz, logger);
			}
		}
		
		return logger;
	}
	
	/**
	 * Return minimum priority for the given client class.
	 * 
	 * --> client class is part of a package prefix which the System Logger 
	 * has been instructed to log with the given LogPriority 
	 * 
	 * @param clazz Client Class for which minimum priority is requested.
	 * 
	 * @return Minimum LogPriority to actually log.  If request is below
	 * minimum priority, logger should ignore it.
	 */
	public LogPriority getMinimumPriority(Class clazz) {
		
		// The full class name is the first prefix tried, so a property can target a single class.
		return getMinimumPriorityForPrefix(clazz.getName());
	}
	
	/**
	 * Initialize the system log writer.
	 */
	private void initializeSystemLogWriter() {
		
		// Any Exception here discards every writer already added and falls back to one console
		// writer at ERROR. The NoClassDefFoundError below is an Error and is not caught.
		try {

			_aggregateWriter = new LogWriterAggregator();
			
			// Get system property listing one or more LogWriter IDs.
			// Uses default value if property missing.
			String logWriterList = System.getProperty(LOG_WRITERS_PROPERTY_NAME, LOG_WRITERS_DEFAULT_VALUE);
			
			// Example value: "a.B=debug,c.D=error". An empty property yields no tokens and
			// therefore an aggregator with no writers.
			StringTokenizer tokens = new StringTokenizer(logWriterList, LOG_WRITERS_DELIMITER);
			
			while (tokens.hasMoreTokens()) {
				
				// One token for each logwriter.
				// Token should be in form: LogWriterClassName<LOG_WRITER_LEVEL_DELIMITER string>LogPriorityString
				String logWriterConfig = tokens.nextToken();

				// Parse this LogWriter's config string to extract class name and min PRIORITY.
				int levelDelimIndex = logWriterConfig.indexOf(LOG_WRITER_LEVEL_DELIMITER);
				
				// One malformed token fails the whole list, not just that writer.
				if (levelDelimIndex == -1) {

					throw new IllegalArgumentException(
										new StringBuffer()
											.append("LogWriter config value '")
											.append(logWriterConfig)
											.append("' missing delimiter '")
											.append(LOG_WRITER_LEVEL_DELIMITER)
											.append("'")
											.toString());
				}
					
				// Isolate class name, portion preceding level-delimiter
				String logWriterClassName = logWriterConfig.substring(0, levelDelimIndex).trim();
				
				Class writerType = logWriterInterfaceClass;
				
				if (writerType == null) {
					
					try {
					
						writerType = Class.forName("com.ibm.pvc.txncontainer.internal.util.logger.LogWriter");
					}
					catch (ClassNotFoundException e) {
						
						throw new NoClassDefFoundError(e.getMessage());
					}
					
					logWriterInterfaceClass = writerType;
				}
				
				LogWriter writer = (LogWriter) Reflector.classNameToObject(logWriterClassName, writerType);
				
				// Everything after the first "=". fromString ignores case and throws on unknown
				// names, which also triggers the fallback.
				String logWriterMinLevel = logWriterConfig.substring(levelDelimIndex + 1).trim();

				LogPriority logPriority = LogPriority.fromString(logWriterMinLevel);

				_aggregateWriter.addWriter(writer, logPriority);
			}
			
			// successfully initialized LogWriter...at this point we are done.
			
			return;
			
		} catch (Exception e) {
				
			// Default to console log writer.
			_aggregateWriter = new LogWriterAggregator();
			
			LogWriter consoleWriter = new ConsoleLogWriter();
			
			_aggregateWriter.addWriter(consoleWriter, LogPriority.ERROR);
			
			// Written at ERROR so it passes the fallback writer's own ERROR minimum.
			_aggregateWriter.write(LogPriority.ERROR, "Error initializing system LogWriter, defaulting to ConsoleLogWriter", e);
		}
	}
	
	/**
	 * Create Logger for given Class.
	 * 
	 * @param clazz Class which will use logger.
	 * @return Logger for given class.
	 */
	private Logger generateLogger(Class clazz) {
		
		Logger logger = null;
		
		// Read for every new Logger, so a change affects only loggers created afterwards.
		String loggerClass = System.getProperty(LOGGER_PROPERY_NAME, LOGGER_DEFAULT_VALUE);
		
		try {
			
			Class loggerType = loggerInterfaceClass;
			
			if (loggerType == null) {
				
				try {
				
					loggerType = Class.forName("com.ibm.pvc.txncontainer.internal.util.logger.Logger");
				}
				catch (ClassNotFoundException e) {
					
					throw new NoClassDefFoundError(e.getMessage());
				}
				
				loggerInterfaceClass = loggerType;
			}
			
			// A configured class that is not a Logger, fails to load, or rejects setClientClass
			// ends in the catch below and a DefaultLogger.
			logger = (Logger) Reflector.classNameToObject(loggerClass,loggerType);
			
			logger.setClientClass(clazz);
			
		} catch (Exception e) {
	    
			// Can't find or create Logger--recover by defaulting
			// to a standard (yet primitive) implementation. 
			logger = new DefaultLogger(clazz);
		}
		
		return logger;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.LogManager#getSystemLogWriter()
	 */
	public LogWriter getSystemLogWriter() {
		
		return _aggregateWriter;
	}

	/**
	 * Construct LogPriority from String.
	 * 
	 * @param priorityString Priority to construct (ex: "Info")
	 * @param propertyName Property name to use in error handling scenarios.
	 * 
	 * @return LogPriority, if successful; null if unsuccessful.
	 */
	protected LogPriority validatePriority(
										String priorityString, 
										String propertyName) {
		
		LogPriority minimumPriorityLevel = null;

		// Null means no property. An invalid value also ends as null after the warning, so both
		// cases fall back to the parent prefix.
		if (priorityString != null) {

			try {

				minimumPriorityLevel = LogPriority.fromString(priorityString);
				
			} 
			catch (IllegalArgumentException e) {
		    
				// Log a warning and recover by returning null.
				getSystemLogWriter().write(
					LogPriority.WARNING,
					new StringBuffer()
						.append("Problem constructing LogPriority for property ")
						.append(propertyName)
						.append("[priority level specified as ")
						.append(priorityString)
						.append("]")
						.toString(),
					e);
			}
		}
	
		return minimumPriorityLevel;
	}
			
	/**
	 * Return minimum priority for the given package prefix. (full or partial package name)
	 * If prefix has no minimum priority entry, "move upward" one level in package 
	 * hierarchy.  Return overall minimum priority if prefix is exhausted.
	 * 
	 * @param prefix Prefix use to determine minimum priority
	 * 
	 * @return Minimum LogPriority to actually log.  If request is below
	 * minimum priority, logger should ignore it.
	 */
	protected LogPriority getMinimumPriorityForPrefix(String prefix) {
		
		LogPriority retVal = null;

		retVal = (LogPriority) _packagePrefixToMinPriority.get(prefix);

		if (retVal == null) {  // nothing cached for this prefix
			
			// see if there's a system property for this package
			String propertyName = new StringBuffer()
											.append(MIN_PRIORITY_PROPERTY_PREFIX)
											.append(prefix)
											.toString();
	
			String propertyValue = System.getProperty(propertyName);
			
			retVal = validatePriority(propertyValue, propertyName);
			
			// Inherit from the next shorter prefix. The recursion ends at the first prefix already
			// in the map.
			if (retVal == null) {  // no specific priority for this prefix

				// reduce entire prefix by one level and try again
				String newPrefix = Reflector.getPackage(prefix);
				
				// reduce prefix
				retVal = getMinimumPriorityForPrefix(newPrefix);
			}
			
			// Inherited values are cached too, so after the first lookup for a prefix, later
			// changes to its property are not seen.
			_packagePrefixToMinPriority.put(prefix, retVal);
		}

		return retVal;
	}

}
