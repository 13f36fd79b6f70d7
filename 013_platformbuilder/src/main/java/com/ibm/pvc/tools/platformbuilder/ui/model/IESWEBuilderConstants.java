/*
 * Holds the property keys of a platform profile, the fixed values stored under some of them,
 * separators, and arrays of display strings for the UI. The display arrays are filled when this
 * interface is initialized, each element translated once through ESWEBuilderMessages.getString
 * with the bundle loaded at that time, so a later setLocale call does not change them. KEY_VALUES
 * lists the resource keys whose translations ESWEBuilderMessages.setLocale maps back to keys.
 * LANGUAGE_GROUP1 and LANGUAGE_GROUP2 decide which group code each language gets.
 */
package com.ibm.pvc.tools.platformbuilder.ui.model;

/**
 * Class for string keys of platform profile.
 *
 */
public interface IESWEBuilderConstants {

	// for eswe file header
    /*
     * eswe.properties file header
     */
	public final static String ESWE_FILE_HEADER					= "eswe.properties";
	    
    // basic properties for eswe
	/*
	 * The name of the target device 
	 */    
	public final static String DEVICE_TYPE						= "device.type";
	/*
     * The name of the operating system of the target device
     */
	public final static String DEVICE_OS						= "device.os";
	/*
     * The name of the processor architecture
     */
	public final static String DEVICE_ARCH						= "device.arch";
	/*
     * The name of the platform runtime
     */
	public final static String PLATFORM_RUNTIME					= "platform.runtime";
	/*
     * The type of the jvm
     */
	public final static String JVM_TYPE							= "jvm.type";
	/*
     * The location of the jvm to be included
     */
	public final static String JVM_CUSTOM_LOCATION				= "jvm.custom.location";
	/*
     * The output format type
     */
	public final static String OUTPUT_FORMAT					= "output.format";
	/*
     * The location of the output file
     */
	public final static String OUTPUT_LOCATION					= "output.location";
	/*
     * The workbench type of the ESWE runtime.
     */
	public final static String STARTUP_WORKBENCH_TYPE			= "startup.workbench.type";
	/*
     * The boot entries for the ESWE runtime
     */
	public final static String STARTUP_BOOT_ENTRIES				= "startup.boot.entries";
	/*
     * The program argus
     */
	public final static String STARTUP_PROGRAM_ARGUS			= "startup.program.argus";
	/*
     * The java argus
     */
	public final static String STARTUP_JAVA_ARGUS				= "startup.java.argus";
	/*
     * 	The languages
     */
	public final static String LANGUAGE							= "languages";
	/*
     * The language groups
     */
	public final static String LANGUAGE_G1						= "language.group1";
	public final static String LANGUAGE_G2						= "language.group2";
	
	// runtime properties for eswe
	public final static String SELECTION_MODE					= "selection.mode";
	public final static String CUSTOM_WORKSPACE_PLUGINS			= "custom.workspace.plugins";
	public final static String RUNTIME_APP_PLUGINS				= "runtime.app.plugins"; 
	public final static String RUNTIME_APP_FRAGMENTS			= "runtime.app.fragments";
	/**
	 * The stored key is "runtime.app.projects" although the constant name speaks of the workspace.
	 * Lookups and saved profiles match on the string, not on the constant name.
	 */
	public final static String WORKSPACE_PROJECTS				= "runtime.app.projects";
	public final static String RUNTIME_ESAPP_PLUGINS			= "runtime.esapp.plugins";
	public final static String RUNTIME_SYSTEM_PLUGINS			= "runtime.system.plugins";
	/**
	 * PlatformBuilderModel compares the value under this key with raw resource keys such as
	 * "CustomSystemPlugins.HeadlessConfiguration" and with the value stored under
	 * PLUGIN_CONFIGURATION or FEATURE_CONFIGURATION. Those checks call equals on the value, so it
	 * must be set before they run.
	 */
	public final static String RUNTIME_CONFIGURATION			= "runtime.configuration";
	/**
	 * As with WORKSPACE_PROJECTS, the constant name and the stored string differ, and only the
	 * string matters in a profile.
	 */
	public final static String RUNTIME_FEATURES					= "runtime.system.features";
	public final static String WORKSPACE_FEATURES				= "custom.workspace.features";
	public final static String RM_SUPPLY_LIB					= "rm.supply.lib";
	public final static String BUNDLE_SIZE						= "bundle.size";
	public final static String PROJECT_NAME						= "project.name";
	
	// for plugin/feature selection mode
	public final static String PLUGIN_MODE						= "plugin";
	/**
	 * PlatformBuilderModel.isFeatureBased is true only when SELECTION_MODE holds exactly this
	 * string. Any other value, PLUGIN_MODE included, counts as plugin based, and an unset mode
	 * throws NullPointerException there.
	 */
	public final static String FEATURE_MODE						= "feature";
	/**
	 * These two are used as property keys, not values: isSyncPluginsPage compares
	 * RUNTIME_CONFIGURATION with the value stored under PLUGIN_CONFIGURATION in plugin mode, or
	 * under FEATURE_CONFIGURATION in feature mode.
	 */
	public final static String PLUGIN_CONFIGURATION				= "plugin.config";
	public final static String FEATURE_CONFIGURATION			= "feature.config";

	// separators
	public final static String SEPERATOR_SPACE					= " ";
	public final static String SEPERATOR_SEMICOLON				= ";";
	public final static String SEPERATOR_EQUALMARK				= "=";
	
	// target platform
	public final static String TARGET_WIN32						= "WindowsXP";
	public final static String TARGET_Linux						= "Linux";
	
	// Runtime
	/*
     * The ESWE runtime
     */
	public final static String EO_RUNTIME						= "WCTEO";
	
	// jvms
	/*
     * J2SE
     */
	public final static String JVM_J2SE							= "J2SE";	
	/*
     * Custom
     */
	public final static String JVM_CUSTOM						= "Custom";
	/*
     * None
     */
	public final static String JVM_NONE							= "None";
	
	// system configurations 
	/*
     * Headless
     */
	public final static String HEADLESS_CONFIG					= "BaseOsgi";
	/*
     * SWT
     */
	public final static String RCPBASE_CONFIG					= "BaseRCP"; 
	/*
     * Default
     */
	public final static String DEFAULT_CONFIG					= "EODefault";
	/*
     * Full
     */
	public final static String FULL_CONFIG						= "EOFull";
	
	// output formats
	/*
     * zip
     */
	public final static String OUTPUT_ZIP						= "zip";
	/*
     * tar.gz
     */
	public final static String OUTPUT_GZ						= "tar.gz";
	/*
     * tar
     */
	public final static String OUTPUT_TAR						= "tar";
	
	

	public final static String CONFIURATION_SYNC_BUNDLES	= "config.sync.bundles";
	public final static String CONFIURATION_SYNC_WORKBENCH	= "config.sync.workbench"; 

	
	// value keys for translation	
	public final static String[]  KEY_VALUES					= {"PlatformOptions.PC(Windows_XP)",
																   "PlatformOptions.PC(Red_Hat_Linux_8.1)",
																   "PlatformOptions.WCTEO",
																   "CustomSystemPlugins.HeadlessConfiguration",
																   "CustomSystemPlugins.WCTDefaultConfiguration",
																   "CustomSystemPlugins.WCTSWTConfiguration",
																   "PlatformOptions.tar.gz",
																   "PlatformOptions.tar",
																   "PlatformOptions.zip",
																   "PlatformOptions.J2SE",
																   "PlatformOptions.Custom",
																   "PlatformOptions.NoJVM",
																   "PlatformLanguages.en",																   
																   "PlatformLanguages.fr", 
																   "PlatformLanguages.de", 
																   "PlatformLanguages.it",
																   "PlatformLanguages.ja",																   
																   "PlatformLanguages.ko",
																   "PlatformLanguages.pt_BR", 
																   "PlatformLanguages.zh_CN", 
																   "PlatformLanguages.es", 
																   "PlatformLanguages.zh_TW",
	
																   "PlatformLanguages.ar", 
																   "PlatformLanguages.cz", 
																   "PlatformLanguages.dn",																   
																   "PlatformLanguages.du", 
																   "PlatformLanguages.fi", 
																   "PlatformLanguages.gr", 																   
																   "PlatformLanguages.he", 
																   "PlatformLanguages.hu", 
																   "PlatformLanguages.no", 
																   "PlatformLanguages.po",																   
																   "PlatformLanguages.pr" , 
																   "PlatformLanguages.ru" , 
																   "PlatformLanguages.sw" , 																   
																   "PlatformLanguages.tu" 
																  };
	
	// possible display values
	public final static String[] DEVICE_TYPES					= { 
																	ESWEBuilderMessages.getString("PlatformOptions.PC(Windows_XP)"),
																	ESWEBuilderMessages.getString("PlatformOptions.PC(Red_Hat_Linux_8.1)")
																  };
	
	/**
	 * These resource keys are not in KEY_VALUES, so ESWEBuilderMessages.getKey cannot map their
	 * translated text back and returns it unchanged. The same holds for PROCESSOR_TYPES and
	 * WORKBENCH_TYPES.
	 */
	public final static String[] OS_TYPES						= { 
																	ESWEBuilderMessages.getString("PlatformOptions.Linux"),	
																	ESWEBuilderMessages.getString("PlatformOptions.WindowsXP")
																  };

	public final static String[] PROCESSOR_TYPES				= { 
																	ESWEBuilderMessages.getString("PlatformOptions.x86") 																  
																  };
	
	/**
	 * All three keys are in KEY_VALUES, so getKey maps a translated choice back to its key, for
	 * example "PlatformOptions.zip".
	 */
	public final static String[] OUTPUT_FORMAT_TYPES				= { 
																	ESWEBuilderMessages.getString("PlatformOptions.zip"),
																	ESWEBuilderMessages.getString("PlatformOptions.tar"),
																	ESWEBuilderMessages.getString("PlatformOptions.tar.gz")
																  };
	
	/**
	 * Every key here is in KEY_VALUES. The third key uses "NoJVM" while JVM_NONE holds "None", so
	 * these display entries and the value constants above are separate strings.
	 */
	public final static String[] JVM_TYPES						= { 
																	ESWEBuilderMessages.getString("PlatformOptions.J2SE"),
																	ESWEBuilderMessages.getString("PlatformOptions.Custom"),
																	ESWEBuilderMessages.getString("PlatformOptions.NoJVM")
																  };
	public final static String[] WORKBENCH_TYPES				= { 
																	ESWEBuilderMessages.getString("WorkbenchType.DefaultWorkbench"),
																	ESWEBuilderMessages.getString("WorkbenchType.NoWorkbench")
																  };
	/**
	 * setLocale maps each of these ten names back to its key with getKey and files the part after
	 * the first '.' under "nl1", so "PlatformLanguages.pt_BR" gives "pt_BR". A language added here
	 * also needs its key in KEY_VALUES; without it, its display text itself becomes the name.
	 */
	public final static String[] LANGUAGE_GROUP1= {
																  ESWEBuilderMessages.getString("PlatformLanguages.en"),
																  ESWEBuilderMessages.getString("PlatformLanguages.fr"),
	                                                              ESWEBuilderMessages.getString("PlatformLanguages.de"),
																  ESWEBuilderMessages.getString("PlatformLanguages.it"),
	                                                              ESWEBuilderMessages.getString("PlatformLanguages.ja"),
																  ESWEBuilderMessages.getString("PlatformLanguages.ko"),
																  ESWEBuilderMessages.getString("PlatformLanguages.pt_BR"),
																  ESWEBuilderMessages.getString("PlatformLanguages.es"),
																  ESWEBuilderMessages.getString("PlatformLanguages.zh_CN"),
																  ESWEBuilderMessages.getString("PlatformLanguages.zh_TW")
																  
	};
	
	/**
	 * These fourteen names are filed under "nl2" in the same way. Group 2 is processed after group
	 * 1, so a language listed in both groups would end up in "nl2".
	 */
	public final static String[] LANGUAGE_GROUP2= {
																  ESWEBuilderMessages.getString("PlatformLanguages.ar"),																    
																  ESWEBuilderMessages.getString("PlatformLanguages.cz"),		                                                          
																  ESWEBuilderMessages.getString("PlatformLanguages.dn"),	
																  ESWEBuilderMessages.getString("PlatformLanguages.du"),																  
																  ESWEBuilderMessages.getString("PlatformLanguages.fi"),
	
		                                                          ESWEBuilderMessages.getString("PlatformLanguages.gr"),

																  ESWEBuilderMessages.getString("PlatformLanguages.he"),																															
																  ESWEBuilderMessages.getString("PlatformLanguages.hu"),							                                                                                					                                                 
																  ESWEBuilderMessages.getString("PlatformLanguages.no"),
																  
																  ESWEBuilderMessages.getString("PlatformLanguages.po"),
													              ESWEBuilderMessages.getString("PlatformLanguages.pr"),
		                                                          ESWEBuilderMessages.getString("PlatformLanguages.ru"),		                                                          
		                                                          ESWEBuilderMessages.getString("PlatformLanguages.sw"),
																  ESWEBuilderMessages.getString("PlatformLanguages.tu")
																  
	};

	
	/**
	 * PlatformBuilderModel's isHeadLess, isWCTDefault and isRCPBase compare RUNTIME_CONFIGURATION
	 * with these raw keys, not with the translated text in this array. The profile must therefore
	 * store the key, which getKey can recover from a displayed choice because all three keys are
	 * in KEY_VALUES.
	 */
	public final static String[] CONFIGURATION_TYPE				= { 
																	ESWEBuilderMessages.getString("CustomSystemPlugins.HeadlessConfiguration"),																	
																	ESWEBuilderMessages.getString("CustomSystemPlugins.WCTDefaultConfiguration"),
																	ESWEBuilderMessages.getString("CustomSystemPlugins.WCTSWTConfiguration")
																  };
	/**
	 * A single entry whose key is in KEY_VALUES; EO_RUNTIME above is a separate string constant,
	 * "WCTEO".
	 */
	public final static String[] PLATOFORM_RUNTIME_TYPE			= {ESWEBuilderMessages.getString("PlatformOptions.WCTEO")};
}
