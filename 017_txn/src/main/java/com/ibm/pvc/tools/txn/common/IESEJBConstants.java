package com.ibm.pvc.tools.txn.common;

import com.ibm.pvc.tools.txn.deploy.FileLogWriter;

/**
 * Shared names for the EJB tooling; any class implementing this interface can use them
 * unqualified.
 */
public interface IESEJBConstants {
	//model ID
	public static final String EDIT_MODEL_ID = "com.ibm.pvc.tools.txn.editModel"; //$NON-NLS-1$
	//META_INF folder
	public static final String META_INF = "META-INF"; //$NON-NLS-1$
	//EJB module folder
	public static final String EJB_MODULE = "ejbModule"; //$NON-NLS-1$
	//MANIFEST.MF file
	public static final String MANIFEST_MF = "MANIFEST.MF"; //$NON-NLS-1$
	//PLUGIN.xml file
	public static final String PLUGIN_XML = "plugin.xml"; //$NON-NLS-1$
	//EJB deployment descriptor file
	public static final String EJB_JAR_XML = "ejb-jar.xml"; //$NON-NLS-1$
	//EJB deployment descriptior for ME
	public static final String EJB_DEPLOY_XML = "eejb_deploy.xml"; //$NON-NLS-1$
	// EJB runtime jar file for bundle
	public static final String EJB_RUNTIME_JAR_FILE = "deployed-ejb.jar"; //$NON-NLS-1$
	// EJB deployed log file
	public static final String EJB_DEPLOYED_LOG_FILE = "deploy.log.txt"; //$NON-NLS-1$
	// default bundle source folder
	public static final String DEFAULT_BUNDLE_SOURCE_FOLDER = "src"; //$NON-NLS-1$
	// default generated class folder
	public static final String DEFAULT_OUTPUT_FOLDER = "bin"; //$NON-NLS-1$
	// manifest header for classpath
	public static final String BUNDLE_CLASSPATH = "Bundle-ClassPath"; //$NON-NLS-1$
	// manifest header for bunlde identity
	public static final String BUNDLE_ID = "Bundle-SymbolicName"; //$NON-NLS-1$
	// deployment tool driver class
	public static final String INTEGRATED_DRIVER_CLASS = "com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver"; //$NON-NLS-1$
	// update manifest file class
	public static final String UPDATE_MANIFEST_CLASS = "com.ibm.pvc.tools.txn.ant.actions.UpdateManifest"; //$NON-NLS-1$
	/**
	 * Fully qualified class name held as text, so the compiler does not check that the class
	 * exists. The field name is used as spelled.
	 */
	public static final String EJB_GENERIC_ACTIVITOR = "com.ibm.pvc.txncontainer.GenericActivator"; //$NON-NLS-1$
	// logging writer
	public static final String FILE_LOG_WRITER_CLASS = FileLogWriter.class.getName();
	/**
	 * Held as text, unlike FILE_LOG_WRITER_CLASS, which comes from the class literal and follows a
	 * rename of FileLogWriter.
	 */
	public static final String CONSOLE_LOG_WRITER_CLASS = 
		"com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter"; //$NON-NLS-1$
	// log writer variable id, log value, and log VM option
	public static final String ID_LOG_WRITER_VAR = "eejb.logging.logwriters";//$NON-NLS-1$
	/**
	 * Built by hand as CONSOLE_LOG_WRITER_CLASS + "=error". It must be changed together with that
	 * constant and the option below.
	 */
	public static final String ID_LOG_WRITER_VALUE = 
		"com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error";//$NON-NLS-1$
	/**
	 * Spelled out as "-D" + ID_LOG_WRITER_VAR + "=" + ID_LOG_WRITER_VALUE. Nothing keeps the three
	 * in step, so edit them together.
	 */
	public static final String ID_CONSOLE_LOG_WRITER_OPTION = 
		"-Deejb.logging.logwriters=com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error";//$NON-NLS-1$
	// plugin IDs
	public static final String TOOLS_TXN_PLUGIN_ID = "com.ibm.pvc.tools.txn"; //$NON-NLS-1$
	/**
	 * TOOLS_TXN_PLUGIN_ID and TOOLS_CONTAINER_PLUGIN_ID repeat
	 * TxnContainerConstants.EJB_TOOLING_PLUGIN_ID and TOOLING_PLUGIN_ID. Change both places.
	 */
	public static final String TOOLS_TXN_HELP_PLUGIN_ID = "com.ibm.pvc.tools.txn.doc"; //$NON-NLS-1$
	public static final String JDT_CORE_PLUGIN_ID = "org.eclipse.jdt.core"; //$NON-NLS-1$
	public static final String TOOLS_CONTAINER_PLUGIN_ID = "com.ibm.pvc.tools.txncontainer"; //$NON-NLS-1$
	public static final String TOOLS_CONTAINER_COMMON_PLUGIN_ID = "com.ibm.pvc.txncontainer.common"; //$NON-NLS-1$
	public static final String TXN_CONTAINER_PLUGIN_ID = "com.ibm.pvc.txncontainer"; //$NON-NLS-1$
	public static final String WTP_J2EE_PLUGIN_ID = "com.ibm.wtp.j2ee"; //$NON-NLS-1$
	// jar files
	public static final String TOOLS_JAR_FILE = "txncontainer_tools.jar"; //$NON-NLS-1$
	public static final String TOOLS_COMMON_JAR_FILE = "txncontainer_common.jar"; //$NON-NLS-1$
	public static final String TXN_CONTAINER_JAR_FILE = "txncontainer.jar"; //$NON-NLS-1$
	public static final String JDT_CORE_JAR_NAME = "jdtcore.jar"; // //$NON-NLS-1$
	public static final String TOOLS_TXN_JAR_NAME = "txn-ejb.jar";   //$NON-NLS-1$
/* if the outputfolder of tools txn is not this folder 
 * (e.g, the root folder of the development product), 
 * modify this for the development product.*/	
	public static final String TOOLS_TXN_OUTPUT_FOLDER = "bin2";  
	// project nature and builder
	public static final String ES_NATURE = "com.ibm.pvc.tools.bde.ExtensionServicesNature";//$NON-NLS-1$
	public static final String PLUGIN_NATURE = "org.eclipse.pde.PluginNature";//$NON-NLS-1$
	public static final String JAVA_BUILDER = "org.eclipse.jdt.core.javabuilder";//$NON-NLS-1$

	public static final String RUNTIME_TYPE_ID      = "com.ibm.pvc.tools.web.server.wctme.runtime";
    public static final String DEFAULT_RUNTIME_INSTANCE_ID      = "http://www.ibm.com/pvc/eswe/WCTEO/base"; //$NON-NLS-1$
    public static final String RUNTIME_INSTANCE_ID_PREFIX = "Extension-Services-runtime-"; //$NON-NLS-1$
	public static final String WCT_EJB_BUILDER = "com.ibm.pvc.tools.txn.WCTEJBProjectBuilder";//$NON-NLS-1$
	public static final String MANIFEST_EDITOR_ID = "com.ibm.pvc.tools.bde.ui.manifest.BundleEditor";//$NON-NLS-1$
	// marker IDs
	public static final String MESSAGE_DRIVEN_MARKER = "eejb-message-driven-problem-marker";//$NON-NLS-1$
	public static final String STATEFUL_SESSION_MARKER = "eejb-stateful-session-problem-marker";//$NON-NLS-1$
	/**
	 * Flag name and the text value it is set to. The value is the string "TRUE", not a boolean.
	 */
	public static final String EDITOR_OPENED_FLAG = "EDITOR_OPENED_FLAG"; //$NON-NLS-1$
	public static final String EDITOR_OPENED_FLAG_VALUE = "TRUE"; //$NON-NLS-1$
	//wizard pages
	public static final String WCTEJBCREATION_OPTION = "Page.ETXCreationOptions"; //$NON-NLS-1$
	public static final String WCTEJBIMPORT_OPTION="Page.ETXImportOptions"; //$NON-NLS-1$
	public static final String WCTEJBDDEDITOR_BEANSSECTION="EditorPage.ETXDeploymentDesc"; //$NON-NLS-1$
	public static final String WCTEJBDDEDITOR_BMPDETAILS = "EditorPage.BMPBeanDetailPage"; //$NON-NLS-1$
	public static final String WCTEJBDDEDITOR_CMPDETAILS = "EditorPage.CMPBeanDetailPage"; //$NON-NLS-1$
	public static final String WCTEJBDDEDITOR_SSDETAILS= "EditorPage.StatelessSessionBeanDetailPage"; //$NON-NLS-1$
	// binding for Embedded JNDI, java schema
	public static final String LAZY_POINT = "com.ibm.pvc.jndi.provider.java.binding"; //$NON-NLS-1$
	public static final String LAZY_BINDING_ELEMENT = "binding"; //$NON-NLS-1$
	public static final String LAZY_JNDI_ATTR = "jndi-name"; //$NON-NLS-1$
	public static final String LAZY_JNDI_LOCAL_ATTR = "jndi-local-name"; //$NON-NLS-1$
	public static final String LAZY_OBJECT_FACTORY_ID_ATTR = "objectFactory-id"; //$NON-NLS-1$
	/**
	 * Object factory id written into the binding's objectFactory-id attribute.
	 */
	public static final String LAZY_OBJECT_FACTORY_ID_VALUE = "com.ibm.pvc.txncontainer.EJBObjectFactory"; //$NON-NLS-1$
	// ant file
	public static final String EJB_BUILD_XML = "ejb-build.xml"; //$NON-NLS-1$
	// ejb validator name
	public static final String WEBSPHERE_EJB_VALIDATOR_NAME = "com.ibm.etools.validation.ejb.ext.EJBValidatorExt"; //$NON-NLS-1$

}
