/*
 * Shared string constants for the EJB deployment tooling. They cover the plugin IDs and paths
 * relative to a project for temporary, deployed and descriptor files. They also hold text
 * fragments for an Ant build file and for a deployment XML document, the generated name prefixes,
 * the bean type codes and the keys for finding the Java home.
 */
package com.ibm.pvc.tools.txn.common;

/**
 * Contains the set of shared constanst
 * 
 */
public class TxnContainerConstants {
	
	public static String BUILD_SCRIPT = "build"; 					//$NON-NLS-1$
	public static String DEPLOYMENT_FILE = "deploy";					//$NON-NLS-1$
	public final static String TOOLING_PLUGIN_ID = "com.ibm.pvc.tools.txncontainer";	//$NON-NLS-1$
	public final static String EJB_TOOLING_PLUGIN_ID = "com.ibm.pvc.tools.txn";	//$NON-NLS-1$
	/**
	 * Relative paths here use forward slashes as separators. DEPLOYED_JAR and MANIFEST give the
	 * same names as EJB_RUNTIME_JAR_FILE and META_INF plus MANIFEST_MF in IESEJBConstants.
	 */
	public final static String EJB_JAR = "temp/ejb-jar.jar";			//$NON-NLS-1$
	public final static String TEMP_JAR = "temp/temp1.jar";			//$NON-NLS-1$
	public final static String DEPLOYED_JAR = "deployed-ejb.jar"; 	//$NON-NLS-1$
	public final static String MANIFEST = "META-INF/MANIFEST.MF"; 	//$NON-NLS-1$
	/**
	 * EJB_DD and ExtraEJB_DD join the ejbModule folder, META-INF and a descriptor name into one
	 * string, matching EJB_MODULE, META_INF, EJB_JAR_XML and EJB_DEPLOY_XML in IESEJBConstants.
	 */
	public final static String EJB_DD = "ejbModule/META-INF/ejb-jar.xml";//$NON-NLS-1$
	public final static String ExtraEJB_DD = "ejbModule/META-INF/eejb_deploy.xml";  //$NON-NLS-1$
	
	/**
	 * Text placed between PROJECT_HEADER and PROJECT_FOOTER forms one Ant project with base
	 * directory "." and default target "all".
	 */
	public final static String PROJECT_HEADER = 
				"<project name=\"ejb-build\" default=\"all\" basedir=\".\">";	//$NON-NLS-1$
	public final static String PROJECT_FOOTER = "</project>";			//$NON-NLS-1$
	public final static String XML_PROLOG= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";//$NON-NLS-1$
	/**
	 * SCHEMA_HEADER declares only the xsi prefix and no default namespace, so elements placed
	 * before SCHEMA_FOOTER are unqualified.
	 */
	public final static String SCHEMA_HEADER = 
				"<eejb-deployment xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";	//$NON-NLS-1$
	public final static String SCHEMA_FOOTER = "</eejb-deployment>";		//$NON-NLS-1$
	
	public final static String DEPLOYED_CLASS_PREFIX = "IBM";			//$NON-NLS-1$	
	public final static String LOCAL_EJB_PREFIX = "LOCAL_";				//$NON-NLS-1$

	
	// Web Sphere Content
	public final static String RELATIVE_WSDD_PATH= "wsdd5.0"; 		//$NON-NLS-1$
	
	//EJB Bean Types
	public final static String CMP_BEAN = "cmp";	//$NON-NLS-1$
	public final static String BMP_BEAN = "bmp";	//$NON-NLS-1$
	public final static String SSB_BEAN = "ssb";	//$NON-NLS-1$
	public final static String JAR_EXTENSION = ".jar";  //$NON-NLS-1$
	
	// JDT compilation
	public final static String WIN_JAVA_HOME = "JAVA_HOME";	//$NON-NLS-1$		
	/**
	 * LIN_JAVA_HOME is the standard JVM system property java.home, while WIN_JAVA_HOME has the
	 * name of the usual environment variable.
	 */
	public final static String LIN_JAVA_HOME = "java.home";		//$NON-NLS-1$		
	
	/**
	 * Same value as DEPLOY_JDT_COMPILER in IESDeployActionConstant.
	 */
	public final static String USEJDTCompiler ="use-jdt-compiler"; //$NON-NLS-1$
}
