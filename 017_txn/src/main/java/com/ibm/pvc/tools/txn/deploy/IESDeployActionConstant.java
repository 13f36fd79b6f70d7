package com.ibm.pvc.tools.txn.deploy;

/**
 * Flag names passed to the deployment tool, spelled exactly with the leading dash.
 */
public interface IESDeployActionConstant {
	// deployment tool command line options
	public static final String DEPLOY_CLASSPATH = "-classpath"; //$NON-NLS-1$
	public static final String DEPLOY_CMP_JAR = "-cmpJar"; //$NON-NLS-1$
	public static final String DEPLOY_DB_TYPE = "-dbType"; //$NON-NLS-1$
	public static final String DEPLOY_DISCO_MODE = "-discoMode"; //$NON-NLS-1$
	public static final String DEPLOY_FINDERS_ROOT_DIR = "-findersRootDir"; //$NON-NLS-1$
	public static final String DEPLOY_DEPLOYMENT_XML_FILE = "-deploymentXMLFile"; //$NON-NLS-1$
	public static final String DEPLOY_DEPLOYMENT_SCHEMA_FILE = "-deploymentXMLSchemaFile"; //$NON-NLS-1$
	/**
	 * The field name says FILE but the flag is -bmpJar.
	 */
	public static final String DEPLOY_BMP_FILE = "-bmpJar"; //$NON-NLS-1$
	public static final String DEPLOY_COMPILER = "-compiler"; //$NON-NLS-1$
	public static final String DEPLOY_DEPLOYED_JAR = "-deployedJar"; //$NON-NLS-1$
	public static final String DEPLOY_REMOTE_JAR = "-deployedRemoteJar"; //$NON-NLS-1$
	public static final String DEPLOY_DTD_DIR = "-dtdDir"; //$NON-NLS-1$
	public static final String DEPLOY_SMF_MODE = "-smfMode"; //$NON-NLS-1$
	/**
	 * The matching directory name is TMP_FOLDER, "temp".
	 */
	public static final String DEPLOY_TMP_DIR = "-tmpDir"; //$NON-NLS-1$
	
	// do not translate or check dependency
	public static final String DEPLOY_SCHEMA_FILE = "eejb_deployment.xsd"; //$NON-NLS-1$
	/**
	 * Value passed after DEPLOY_DB_TYPE.
	 */
	public static final String DEPLOY_DB_TYPE_DB2 = "DB2e"; //$NON-NLS-1$
	/**
	 * Value passed after DEPLOY_DISCO_MODE.
	 */
	public static final String DEPLOY_DISCO_MODE_NONE = "none"; //$NON-NLS-1$
	// jdt compiler
	public final static String DEPLOY_JDT_COMPILER ="use-jdt-compiler"; //$NON-NLS-1$
	// directory used for locating the DTDs
	public final static String DEPLOY_DTD_FILES_FOLDER = "dtds"; //$NON-NLS-1$
	// temporary folder
	public final static String TMP_FOLDER = "temp"; //$NON-NLS-1$
	// temporary ejb-jar, excluding BMP held jar 
	public final static String TMP_EJB_JAR_FILE = "ejb-jar.jar"; //$NON-NLS-1$
	// the ejb-jar with BMP included and no interface
	public static final String TMP_EJB_JAR_BMP_FILE = "ejb-jar-bmp.jar"; //$NON-NLS-1$

	//deployment message
	public static final String DEPLOY_LOG_LEVEL = "error"; //$NON-NLS-1$
}
