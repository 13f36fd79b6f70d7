/*
 * Holds the property keys, fixed option values and separators shared by the platform builder's
 * model and its sections, plus arrays of display labels. The plain string constants are
 * compile-time values. Each label array is filled by ESWEBuilderMessages.getString calls that run
 * once, when the interface is first initialized, so later message or locale changes do not reach
 * them. Sections read the label arrays to build their choices and store the user's picks in the
 * model under the keys here, joining multi-valued entries with the separator constants.
 */
package com.ibm.pvc.tools.platformbuilder.ui.model;

public interface IESWEBuilderConstants {
	public static final String ESWE_FILE_HEADER = "eswe.properties";
	
	/**
	 * Model property names for the target platform settings; these are keys, and the chosen values
	 * are stored under them.
	 */
	public static final String DEVICE_TYPE = "device.type";
	public static final String DEVICE_OS = "device.os";
	public static final String DEVICE_ARCH = "device.arch"; 
	public static final String PLATFORM_RUNTIME = "platform.runtime";
	public static final String JVM_TYPE = "jvm.type";
	public static final String JVM_CUSTOM_LOCATION = "jvm.custom.location";
	public static final String OUTPUT_FORMAT = "output.format";
	public static final String OUTPUT_LOCATION = "output.location";

	/**
	 * Keys for startup settings; the values stored under them are written by other sections of the
	 * builder.
	 */
	public static final String STARTUP_WORKBENCH_TYPE = "startup.workbench.type";
	public static final String STARTUP_BOOT_ENTRIES = "startup.boot.entries";
	public static final String STARTUP_PROGRAM_ARGUS = "startup.program.argus";
	public static final String STARTUP_JAVA_ARGUS = "startup.java.argus";

	/**
	 * LANGUAGE_G0 to LANGUAGE_G2 are the keys the language section writes, one per group, each
	 * holding the checked entries' message keys joined by SEPERATOR_SEMICOLON with a trailing
	 * separator, for example "k1;k2;" for two checked entries, or "" when none are checked.
	 */
	public static final String LANGUAGE = "languages";
	public static final String LANGUAGE_G0 = "language.group0";
	public static final String LANGUAGE_G1 = "language.group1";
	public static final String LANGUAGE_G2 = "language.group2";

	/**
	 * Keys that hold the plug-in, feature and configuration choices for the runtime being built.
	 */
	public static final String SELECTION_MODE = "selection.mode";
	public static final String CUSTOM_WORKSPACE_PLUGINS = "custom.workspace.plugins";
	public static final String RUNTIME_APP_PLUGINS = "runtime.app.plugins";
	public static final String RUNTIME_APP_FRAGMENTS = "runtime.app.fragments";
	public static final String WORKSPACE_PROJECTS = "runtime.app.projects";
	public static final String RUNTIME_ESAPP_PLUGINS = "runtime.esapp.plugins";
	public static final String RUNTIME_SYSTEM_PLUGINS = "runtime.system.plugins";
	public static final String RUNTIME_CONFIGURATION = "runtime.configuration";
	public static final String RUNTIME_FEATURES = "runtime.system.features";
	public static final String WORKSPACE_FEATURES = "custom.workspace.features";
	public static final String RM_SUPPLY_LIB = "rm.supply.lib";
	public static final String BUNDLE_SIZE = "bundle.size";
	public static final String PROJECT_NAME = "project.name";
	/**
	 * PLUGIN_MODE and FEATURE_MODE hold plain values rather than dotted keys, unlike the constants
	 * around them.
	 */
	public static final String PLUGIN_MODE = "plugin";
	public static final String FEATURE_MODE = "feature";
	public static final String PLUGIN_CONFIGURATION = "plugin.config";
	public static final String FEATURE_CONFIGURATION = "feature.config";

	/**
	 * The semicolon is used both to join and to split stored lists, so a stored entry containing
	 * ";" would be read back as two entries.
	 */
	public static final String SEPERATOR_SPACE = " ";
	public static final String SEPERATOR_SEMICOLON = ";";
	public static final String SEPERATOR_EQUALMARK = "=";

	/**
	 * Fixed option values, which are distinct from the translated labels in the arrays further
	 * down.
	 */
	public static final String TARGET_WIN32 = "WindowsXP";
	public static final String TARGET_Linux = "Linux";

	public static final String EO_RUNTIME = "WCTEO";
	public static final String JVM_J2SE = "J2SE";
	public static final String JVM_CUSTOM = "Custom";
	public static final String JVM_NONE = "None";

	public static final String HEADLESS_CONFIG = "BaseOsgi";
	public static final String RCPBASE_CONFIG = "BaseRCP";
	public static final String DEFAULT_CONFIG = "EODefault";
	public static final String FULL_CONFIG = "EOFull";

	/**
	 * Output archive formats; "tar.gz" is a single value and is not a combination of the other
	 * two.
	 */
	public static final String OUTPUT_ZIP = "zip";
	public static final String OUTPUT_GZ = "tar.gz";
	public static final String OUTPUT_TAR = "tar";

	public final static String CONFIURATION_SYNC_BUNDLES = "config.sync.bundles";
	public final static String CONFIURATION_SYNC_WORKBENCH = "config.sync.workbench";

	
	/**
	 * The 36 raw message keys for the platform, configuration, output, JVM and language choices,
	 * with the same text as the getString arguments below; the OS, processor and workbench keys
	 * are not in this list.
	 */
	public final static String[] KEY_VALUES= new String [] {
		"PlatformOptions.PC(Windows_XP)", 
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
		"PlatformLanguages.pr",
		"PlatformLanguages.ru",
		"PlatformLanguages.sw",
		"PlatformLanguages.tu",};
	
	/**
	 * Translated labels, looked up once at interface initialization; the position of each label in
	 * its array is the only link back to its option.
	 */
	public final static String[] DEVICE_TYPES = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.PC(Windows_XP)"),
		ESWEBuilderMessages.getString("PlatformOptions.PC(Red_Hat_Linux_8.1)"),
	};

	public final static String[] OS_TYPES = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.Linux"),
		ESWEBuilderMessages.getString("PlatformOptions.WindowsXP"),
	};
	
	public final static String[] PROCESSOR_TYPES = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.x86"),
	};
	
	public final static String[] OUTPUT_FORMAT_TYPES = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.zip"),
		ESWEBuilderMessages.getString("PlatformOptions.tar"),
		ESWEBuilderMessages.getString("PlatformOptions.tar.gz"),
	};
	
	public final static String[] JVM_TYPES = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.J2SE"),
		ESWEBuilderMessages.getString("PlatformOptions.Custom"),
		ESWEBuilderMessages.getString("PlatformOptions.NoJVM"),
	};

	/**
	 * Two workbench choices, resolved to labels just like the platform option arrays above.
	 */
	public final static String[] WORKBENCH_TYPES = new String[] {
		ESWEBuilderMessages.getString("WorkbenchType.DefaultWorkbench"),
		ESWEBuilderMessages.getString("WorkbenchType.NoWorkbench"),
	};

	/**
	 * The three language groups hold 1, 9 and 14 labels, 24 in all; LanguageSection shows them in
	 * one table and saves each group under its own key.
	 */
	public final static String[] LANGUAGE_GROUP0 = new String[] {
		ESWEBuilderMessages.getString("PlatformLanguages.en"),
	};
	
	/**
	 * The insertion order here sets the order of the table input; the displayed order comes from
	 * the sorter in LanguageSection.
	 */
	public final static String[] LANGUAGE_GROUP1 = new String[] {
		ESWEBuilderMessages.getString("PlatformLanguages.fr"),
		ESWEBuilderMessages.getString("PlatformLanguages.de"),
		ESWEBuilderMessages.getString("PlatformLanguages.it"),
		ESWEBuilderMessages.getString("PlatformLanguages.ja"),
		ESWEBuilderMessages.getString("PlatformLanguages.ko"),	
		ESWEBuilderMessages.getString("PlatformLanguages.pt_BR"),
		ESWEBuilderMessages.getString("PlatformLanguages.es"),
		ESWEBuilderMessages.getString("PlatformLanguages.zh_CN"),
		ESWEBuilderMessages.getString("PlatformLanguages.zh_TW"),
	};

	/**
	 * Any group label that is not recognised as group 0 or group 1 in
	 * LanguageSection.setCheckedItems falls through to this group.
	 */
	public final static String[] LANGUAGE_GROUP2 = new String[] {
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
		ESWEBuilderMessages.getString("PlatformLanguages.tu"),
	};
		
	/**
	 * Three configuration labels, in the same order as their keys in KEY_VALUES.
	 */
	public final static String[] CONFIGURATION_TYPE = new String[] {
		ESWEBuilderMessages.getString("CustomSystemPlugins.HeadlessConfiguration"),
		ESWEBuilderMessages.getString("CustomSystemPlugins.WCTDefaultConfiguration"),	
		ESWEBuilderMessages.getString("CustomSystemPlugins.WCTSWTConfiguration"),	
	};

	/**
	 * A single runtime label, so any choice built from this array has exactly one option.
	 */
	public final static String[] PLATOFORM_RUNTIME_TYPE = new String[] {
		ESWEBuilderMessages.getString("PlatformOptions.WCTEO"), 
	};
	
}
