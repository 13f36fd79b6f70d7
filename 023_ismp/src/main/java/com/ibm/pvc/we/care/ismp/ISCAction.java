/*
 * Looks for an existing ISC install that matches the wizard's GUID, app server location and
 * profile, and reports its version status, the app server's security status and its location.
 * execute resolves the bean properties, gets the registry service and hands everything to
 * ISCActionCall. ISCActionCall returns a five-slot string array: version status, security status,
 * ISC location, app server location and the log text. For each install the registry lists, it
 * reads isc.properties, matches the recorded app server against the criteria and ranks the version
 * with compareVersions. execute then publishes the two status digits as iscStatus,
 * wasSecurityStatus and a combined returnCode, and build packages the helpers and declares the
 * registry service.
 */
package com.ibm.pvc.we.care.ismp;

import com.ibm.pvc.we.care.util.SystemServices;
import com.ibm.pvc.we.care.util.WASUtilities;
import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ISCAction supplies the search criteria for a existing ISC install.
 * This search criteria includes: - The ISC Installation GUID - The WebSphere
 * Profile Location - WebSphere Instance name
 * 
 * The criteria will combined and applied to the Registry to search for existing
 * installs.
 */

public class ISCAction extends WizardAction {

	public final static String copyright = "Licensed Materials - Property of Example Corp, (C) Copyright Example Corp. 2005 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Used to build the path of the isc.properties file under each registered install location.
	 */
	public static final String fs = File.separator;

	/**
	 * The three values compareVersions can return; the switches in ISCActionCall map them to the
	 * version status digits 7, 8 and 6.
	 */
	private static final int VERSIONS_ARE_EQUAL = 0;

	private static final int INSTALLED_IS_NEWER = -1;

	private static final int AVAILABLE_IS_NEWER = 1;

	private static final int ISC_NOT_INSTALLED = 2;

	/**
	 * Matched with indexOf against the active user registry name from WASUtilities, so a longer
	 * name that contains it still matches.
	 */
	private static final String LDAPACTIVE = "LDAPUserRegistry";

	private static final String CURACTIVE = "CustomUserRegistry";

	private static final String LOCALOSACTIVE = "LocalOSUserRegistry";

	/**
	 * Registry key (GUID) passed to getSoftwareObjects; it may hold a variable reference, since
	 * execute runs it through resolveString.
	 */
	private String uid = "";

	private String appServerLocation = "";

	/**
	 * Profile name of the app server, compared with the AppServer.Instance recorded in
	 * isc.properties.
	 */
	private String appServerInstance = "";

	private String ISCLocation = "";

	private String availableVersion = "";

	/**
	 * Single status digit as a string: 5 means no matching ISC was found, 6 a newer version is
	 * available, 7 same version, 8 installed is newer, 9 error.
	 */
	private String iscStatus = "";

	/**
	 * Single digit as a string: 5 means global security is off, 6 local OS registry, 7 custom
	 * registry, 8 LDAP registry, 9 an error or a registry that was not recognised.
	 */
	private String wasSecurityStatus = "";

	/**
	 * Two digits, version status times ten plus security status. For example, an equal version
	 * with security off gives 7*10+5 = "75".
	 */
	private String returnCode = "";

	/**
	 * Creates a new instance of ISCAction
	 */
	public ISCAction() {
		super();
	}

	/** The Bean's Wizard Action method */
	public void execute(WizardBeanEvent evt) {

		// Resolve all of the Beans properties from either Bean properties or
		// Variables.
		String defaultGUID = resolveString(getUid());

		// The trim calls need resolveString to return non-null here, which makes the profile that
		// reaches ISCActionCall non-null.
		String specifiedAppServerLoc = resolveString(getAppServerLocation())
				.trim();

		String specifiedAppServerProfile = resolveString(getAppServerInstance()).trim();

		String desiredVersion = resolveString(getAvailableVersion());

		// 9 = error status
		setIscStatus(Integer.toString(9));
		setWasSecurityStatus(Integer.toString(9));
		setReturnCode(Integer.toString((Integer.parseInt(getIscStatus()) * 10)
				+ Integer.parseInt(getWasSecurityStatus())));
		setISCLocation("");

		RegistryService service = null;
		try {
			service = (RegistryService) getService("registryService");
		} catch (Exception ex) {
			logEvent(this, "msg2",
					"ISCAction Error: Cannot get registry service.\n"
							+ ex.toString());
			// Overwrites the "99" seeded above with a single "9", so callers see a one-digit code
			// when no registry service is available.
			setReturnCode(Integer.toString(9));
			return;
		}

		// Call the function that checks for ISC versions using the user
		// criteria.
		String[] results = ISCActionCall(defaultGUID, specifiedAppServerLoc,
				specifiedAppServerProfile, desiredVersion, service);
		// Slots 0 and 1 are always parseable digits, because ISCActionCall starts them at "9" and
		// only writes digit strings.
		setIscStatus(results[0]);
		setWasSecurityStatus(results[1]);
		setReturnCode(Integer
				.toString((Integer.parseInt(getIscStatus()) * 10)
						+ Integer.parseInt(getWasSecurityStatus())));
		setISCLocation(results[2]);
		// Slot 4 carries the accumulated log lines; slot 3, the app server location, is not
		// published by execute.
		logEvent(this, "msg2", "ISCAction Logs:\n" + results[4]);

		logEvent(this, "msg2", "ISCAction.execute exit, returnCode = "
				+ getReturnCode());
		return;
	}

	// *************************************************************
	// Convert a Vector of strings into a single newline-seperated string
	// *************************************************************
	private static String vec2str(Vector v) {
		// Every entry gets a trailing newline, the last one included; an empty vector gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			sb.append((String) v.get(i) + "\n");
		}
		return sb.toString();
	}

	// *************************************************************
	// ISC action function - args are ISC GUID, appServerLocation,
	// appServerProfile, desired version and the registry service.
	// returns ISC version status, AppServer security status, ISC location,
	// AppServer location and the ISC log
	// *************************************************************

	public static String[] ISCActionCall(String specifiedISCGuid,
			String specifiedAppServerLoc, String specifiedAppServerProfile,
			String desiredVersion, RegistryService service) {
		// Slots start at error status, so each early return below reports 9/9 with an empty
		// location.
		String[] ISCinstance = { Integer.toString(9),
				Integer.toString(9), "", "", "" };
		Vector v = new Vector();
		v.add("specifiedAppServerLoc='" + specifiedAppServerLoc + "'");
		v.add("specifiedAppServerProfile='" + specifiedAppServerProfile + "'");
		v.add("specifiedVersion='" + desiredVersion + "'");

		// determine location of this class
		Class ourClass = (new ISCAction()).getClass();
		// Directory holding the archive this class was loaded from; it lets the selection below
		// prefer the ISC instance the running installer belongs to.
		File ismpParent = findClassParentDir(ourClass);
		String ismpParentName = null;
		// Null when this class is not loaded from an archive file.
		if (ismpParent != null) {
			try {
				ismpParentName = ismpParent.getCanonicalPath();
			} catch (IOException ex) {
				ismpParentName = ismpParent.getAbsolutePath();
			}
		}

		// verify specified parameters can be found
		String installType = "BAD_VALUE";
		String specifiedAppServerLocCC = "";

		// A non-empty location means an ISC on an existing server ("was-existing"); an empty one
		// means the "ewase" type, matched by type alone.
		if ((specifiedAppServerLoc != null) && (specifiedAppServerLoc.length() > 0)) {
			File specifiedAppServerLocFile = new File(specifiedAppServerLoc);
			// A path that is missing or is a plain file ends the search with 9/9.
			if (!specifiedAppServerLocFile.isDirectory()) {
				v.add("ISCAction Error: Unable to find an AppServer located at '"
						+ specifiedAppServerLoc + "'");
				ISCinstance[4] = vec2str(v);
				return ISCinstance;
			}
			try {
				specifiedAppServerLocCC = specifiedAppServerLocFile
						.getCanonicalPath();
			} catch (IOException ex) {
				specifiedAppServerLocCC = specifiedAppServerLocFile
						.getAbsolutePath();
			}
			ISCinstance[3] = new String(
					specifiedAppServerLocCC);

			// A null level means the directory is not a recognised app server, which also ends the
			// search with 9/9.
			String appServerEd = WASUtilities
					.getWASLevel(specifiedAppServerLocCC);
			if (appServerEd == null) {
				v.add("ISCAction Error: Unable to determine the type of AppServer located at '"
						+ specifiedAppServerLocCC + "'");
				ISCinstance[4] = vec2str(v);
				return ISCinstance;
			}
			installType = "was-existing";
		} else {
			installType = "ewase";
		}

		if (installType.equals("ewase")) {
			v.add("Looking for an ISC instance installed using Embedded WAS Express...");
		} else {
			v
					.add("Looking for an ISC instance installed on existing AppServer at '"
							+ specifiedAppServerLocCC
							+ "', profile '"
							+ specifiedAppServerProfile + "'...");
		}

		SoftwareObject[] objects = null;
		try {
			// Each returned object is one install registered under the GUID; an exception here
			// aborts the search, but the log records the GUID.
			objects = service.getSoftwareObjects(specifiedISCGuid);
		} catch (Exception ex) {
			v.add("ISCAction Error: Cannot get software objects for the key '"
					+ specifiedISCGuid + "'.\n" + ex.toString());
			ISCinstance[4] = vec2str(v);
			return ISCinstance;
		}

		for (int i = 0; i < objects.length; i++) {
			// Null entries in the registry result are skipped without a log line.
			if (objects[i] != null) {

				String iscLocation = objects[i].getInstallLocation();
				File iscLocFile = new File(iscLocation);

				String canonicalLoc;
				try {
					canonicalLoc = iscLocFile.getCanonicalPath();
				} catch (IOException ex) {
					canonicalLoc = iscLocFile.getAbsolutePath();
				}

				File file = new File(canonicalLoc + fs
						+ "isc.properties");
				// Instances whose isc.properties is missing get only a warning and are skipped.
				if (file.isFile()) {

					Properties iscProps = new Properties();
					FileInputStream fis;

					try {
						fis = new FileInputStream(file);
						try {
							// A failed load is swallowed here, which leaves the properties empty;
							// the size check below then logs the "Unable to load" warning.
							iscProps.load(fis);
						} catch (IOException ex) {
						}
						fis.close();
					} catch (FileNotFoundException ex) {
						v
								.add("ISCAction Warning: Unable to open a FileInputStream on the isc.properties file of the ISC instance located at "
										+ canonicalLoc + ".\n" + ex.toString());
					} catch (SecurityException ex) {
						v
								.add("ISCAction Warning: Unable to open a FileInputStream on the isc.properties file of the ISC instance located at "
										+ canonicalLoc + ".\n" + ex.toString());
					} catch (IOException ex) {
						v
								.add("ISCAction Warning: Unable to close the FileInputStream on the isc.properties file of the ISC instance located at "
										+ canonicalLoc + ".\n" + ex.toString());
					}

					if (iscProps.size() > 0) {

						String appServerType = iscProps
								.getProperty("AppServer.Type");
						String appServerLoc = iscProps
								.getProperty("AppServer.Location");
						String appServerProfile = iscProps
								.getProperty("AppServer.Instance");

						// With the profile replaced, the profile test in the match below passes
						// whenever the specified profile is non-null, so only type and location
						// decide.
						if (!SystemServices.isOs400()) {
							// outside OS/400 the specified profile replaces
							// the recorded one
							appServerProfile = specifiedAppServerProfile;
						}

						String appServerLocCC = appServerLoc;
						try {
							// A missing AppServer.Location makes the File constructor throw
							// NullPointerException; appServerLocCC then stays null and the
							// location match fails.
							File appServerLocFile = new File(appServerLoc);
							try {
								appServerLocCC = appServerLocFile
										.getCanonicalPath();
							} catch (IOException ex2) {
								appServerLocCC = appServerLocFile
										.getAbsolutePath();
							}
						} catch (NullPointerException ex2) {
							v
									.add("ISCAction Warning: AppServer.Location is null for the ISC instance located at "
											+ canonicalLoc + ".\n" + ex2.toString());
						}

						boolean installTypeMatch = installType
								.equals(appServerType);
						boolean installLocMatch = appServerLocCC != null
								&& appServerLocCC
										.equals(specifiedAppServerLocCC);

						// The recorded type must always match. For "ewase" that is enough;
						// otherwise the canonical server location and the profile must also be
						// equal.
						if (installTypeMatch
								&& (installType
										.equals("ewase") || (installLocMatch && (appServerProfile != null) && (appServerProfile
										.equals(specifiedAppServerProfile))))) {

							v
									.add("Found an instance of ISC using the specified AppServer at '"
											+ canonicalLoc + "'");

							String existingVersion = getInstalledVersion(new File(
									canonicalLoc));
							// Instances with no ISC.Version recorded are logged as errors and
							// never selected.
							if (existingVersion != null
									&& !existingVersion.equals("")) {

								v.add("Existing ISC version is '"
										+ existingVersion
										+ "', specified ISC version is '"
										+ desiredVersion + "'");

								// determine what version status to use in
								// return code
								int returnVersionCode = -1;
								// This first switch only ranks the candidate, so it can be
								// compared with the status already chosen. For example, an earlier
								// 6 is replaced by a later 8.
								switch (compareVersions(existingVersion,
										desiredVersion)) {
								case AVAILABLE_IS_NEWER:
									returnVersionCode = 6;
									break;
								case VERSIONS_ARE_EQUAL:
									returnVersionCode = 7;

									break;
								case INSTALLED_IS_NEWER:
									returnVersionCode = 8;

									break;
								}

								// take the first match, a higher status code,
								// or the instance this class is running from
								if (ISCinstance[0]
										.equals(Integer.toString(9))
										|| returnVersionCode > Integer
												.parseInt(ISCinstance[0])
										|| canonicalLoc
												.equals(ismpParentName)) {

									ISCinstance[2] = new String(
											canonicalLoc);
									ISCinstance[3] = new String(
											appServerLocCC);

									// security check
									if (WASUtilities.getGlobalSecurityEnabled(
											appServerLocCC, appServerProfile)) {
										String curActive = WASUtilities
												.getActiveUserRegistry(
														appServerLocCC,
														appServerProfile);
										// The branches are tested in order local OS, LDAP, custom,
										// so a name containing more than one marker gets the first
										// one that matches.
										if (curActive == null) {
											ISCinstance[1] = Integer
													.toString(9);
										} else if (curActive
												.indexOf(LOCALOSACTIVE) >= 0) {
											ISCinstance[1] = Integer
													.toString(6);
										} else if (curActive
												.indexOf(LDAPACTIVE) >= 0) {
											ISCinstance[1] = Integer
													.toString(8);

										} else if (curActive
												.indexOf(CURACTIVE) >= 0) {
											ISCinstance[1] = Integer
													.toString(7);
										} else {
											ISCinstance[1] = Integer
													.toString(9);
										}
									} else {
										ISCinstance[1] = Integer
												.toString(5);
									}

									// return success code
									switch (compareVersions(existingVersion,
											desiredVersion)) {
									// Newer-available and installed-newer only record the
									// candidate and the loop keeps scanning, so a later match with
									// a higher code or from the running installer can replace it.
									case AVAILABLE_IS_NEWER:
										ISCinstance[0] = Integer
												.toString(6);
										break;
									case VERSIONS_ARE_EQUAL:
										ISCinstance[0] = Integer
												.toString(7);
										// same is our target versions - we will
										// use this
										ISCinstance[4] = vec2str(v);
										return ISCinstance;
									case INSTALLED_IS_NEWER:
										ISCinstance[0] = Integer
												.toString(8);
										break;
									}
								} // if
							} else {
								v
										.add("ISCAction Error: Unable to determine the version of the existing ISC instance.");
							} // if
						} // if
					} else {
						// unable to load any properties
						v
								.add("ISCAction Warning: Unable to load isc.properties for the ISC instance located at "
										+ canonicalLoc + ".");
					} // if
				} else {
					v
							.add("ISCAction Warning: Unable to find the isc.properties file of the ISC instance located at "
									+ canonicalLoc + ".");
				}

			}
		}

		// No ISC was found maybe
		if (ISCinstance[0]
				.equals(Integer.toString(9))) {
			// Status 5 for the version means no matching instance was found. The security digit is
			// then taken from the specified server, or set to 5 for "ewase".
			if (installType.equals("ewase")) {
				v
						.add("No ISC instance using Embedded WAS Express found ...");
			} else {
				v.add("No ISC instance on existing AppServer at '"
						+ specifiedAppServerLocCC + "' found ...");
			}

			if (installType.equals("ewase")) {
				ISCinstance[1] = Integer
						.toString(5);
			} else {
				// Uses the location and profile given by the caller, since no instance supplied
				// recorded values.
				if (WASUtilities.getGlobalSecurityEnabled(specifiedAppServerLocCC,
						specifiedAppServerProfile)) {
					String curActive = WASUtilities.getActiveUserRegistry(
							specifiedAppServerLocCC, specifiedAppServerProfile);
					if (curActive == null) {
						ISCinstance[1] = Integer
								.toString(9);
					} else if (curActive.indexOf(LOCALOSACTIVE) >= 0) {
						ISCinstance[1] = Integer
								.toString(6);
					} else if (curActive.indexOf(LDAPACTIVE) >= 0) {
						ISCinstance[1] = Integer
								.toString(8);
					} else if (curActive.indexOf(CURACTIVE) >= 0) {
						ISCinstance[1] = Integer
								.toString(7);
					} else {
						ISCinstance[1] = Integer
								.toString(9);
					}
				} else {
					ISCinstance[1] = Integer
							.toString(5);
				}
			}

			ISCinstance[0] = Integer
					.toString(5);
		}

		// Reached after the loop with status 5, 6 or 8 in slot 0. A 9 is turned into 5 just above,
		// and a 7 returned inside the loop.
		ISCinstance[4] = vec2str(v);

		return ISCinstance;
	}

	// *************************************************************
	// Compares two dotted version strings; returns INSTALLED_IS_NEWER,
	// AVAILABLE_IS_NEWER or VERSIONS_ARE_EQUAL.
	// *************************************************************

	private static int compareVersions(String foundVersion,
			String desiredVersion) {

		// Splits both versions on dots and compares them field by field as integers, stopping at
		// the first field that differs.
		StringTokenizer stf = new StringTokenizer(foundVersion, ".");
		StringTokenizer std = new StringTokenizer(desiredVersion, ".");
		// The shorter version is padded with zeros. For example, "6.0.1" against "6.0" compares 1
		// with 0 in the third field and returns INSTALLED_IS_NEWER.
		int maxtokens = Math.max(stf.countTokens(), std.countTokens());
		int uf[] = new int[maxtokens];
		int ud[] = new int[maxtokens];

		for (int i = 0; i < maxtokens; i++) {
			if (stf.hasMoreTokens()) {
				try {
					uf[i] = Integer.parseInt(stf.nextToken());
				} catch (NumberFormatException ex) {
					// A field that is not numeric counts as 0, so "6.0.a" equals "6.0".
					uf[i] = 0;
				}
			} else {
				uf[i] = 0;
			}
			if (std.hasMoreTokens()) {
				try {
					ud[i] = Integer.parseInt(std.nextToken());
				} catch (NumberFormatException ex) {
					ud[i] = 0;
				}
			} else {
				ud[i] = 0;
			}

			if (uf[i] > ud[i]) {
				return INSTALLED_IS_NEWER;
			} else if (uf[i] < ud[i]) {
				return AVAILABLE_IS_NEWER;
			}
		}

		return VERSIONS_ARE_EQUAL;
	}

	/**
	 * Returns the directory of the archive file that holds the class, or null when the class was
	 * not loaded from an archive file or the path cannot be read.
	 */
	public static File findClassParentDir(Class c) {
		String cstring = c.getName();
		if (cstring == null || cstring.equals("")) {
			return null;
		}
		// A class name never starts with "/", so the slash is always added. That makes the
		// resource path absolute, so getResource does not prefix the class's own package.
		if (!cstring.startsWith("/")) {
			cstring = "/" + cstring;
		}
		URL url = c.getResource(cstring.replace('.', '/') + ".class");
		if (url != null) {
			// For a class inside an archive, the URL's file part has the form
			// "file:/dir/name.jar!/pkg/Cls.class".
			String className = url.getFile();
			try {
				// Keeps the text between "file:/" and the last "!". A class loaded from a plain
				// directory has no "!", so substring throws and the catch returns null.
				String cPackage = className.substring(className
						.indexOf("file:/") + 6, className.lastIndexOf("!"));
				// A drive letter puts the colon at index 1 (as in "C:/x.jar"). Any other path gets
				// back the leading slash that the "file:/" cut removed.
				if (cPackage.indexOf(":") != 1) {
					cPackage = "/" + cPackage;
				}
				// Decodes URL escapes such as %20 so the path names the real file on disk.
				String decodedCP = URLDecoder.decode(cPackage);

				File f = new File(decodedCP);
				if (f.isFile()) {
					// resource is in file
					return f.getParentFile();
				}
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	// Reads ISC.Version from the isc.properties file of the install root
	private static String getInstalledVersion(File installRoot) {
		// Gives null when the root is null, isc.properties is missing or unreadable, or
		// ISC.Version is not set.
		if (installRoot == null)
			return null;
		File tempFile = new File(installRoot, "isc.properties");
		if (!tempFile.isFile())
			return null;
		Properties props = new Properties();
		try {
			FileInputStream propFile = new FileInputStream(tempFile);
			try {
				props.load(propFile);
			} catch (IOException ex) {
				return null;
			} finally {
				// The stream is closed whether or not the load succeeded; a failure to close is
				// ignored.
				try {
					propFile.close();
				} catch (IOException ex) {
				}
			}
		} catch (FileNotFoundException ex) {
			return null;
		}
		return (String) props.get("ISC.Version");
	}

	// ***********************************
	// Code to set and get the Wizard variables (uids)
	// ***********************************

	public String getUid() {
		return uid;
	}

	public void setUid(String guid) {
		this.uid = guid;
	}

	public String getAppServerLocation() {
		return appServerLocation;
	}

	public void setAppServerLocation(String appServerLoc) {
		this.appServerLocation = appServerLoc;
	}

	public String getAppServerInstance() {
		return appServerInstance;
	}

	public void setAppServerInstance(String appServerProfile) {
		this.appServerInstance = appServerProfile;
	}

	public String getISCLocation() {
		return ISCLocation;
	}

	public void setISCLocation(String iscLoc) {
		this.ISCLocation = iscLoc;
	}

	public String getAvailableVersion() {
		return availableVersion;
	}

	public void setAvailableVersion(String aVersion) {
		this.availableVersion = aVersion;
	}

	public String getIscStatus() {
		return iscStatus;
	}

	public void setIscStatus(String ISCStatus) {
		this.iscStatus = ISCStatus;
	}

	public String getWasSecurityStatus() {
		return wasSecurityStatus;
	}

	public void setWasSecurityStatus(String wasSecurityStatus) {
		this.wasSecurityStatus = wasSecurityStatus;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String rc) {
		this.returnCode = rc;
	}

	// ***********************************
	// Build the wizard and add packages
	// ***********************************

	public void build(WizardBuilderSupport support) {
		// The two helper packages and the registry service class are packed into the installer
		// archive. Declaring "registryService" as required is what lets getService in execute find
		// it at run time.
		try {
			((ArchiveBuilderSupport) support)
					.putPackage("com.ibm.pvc.we.care.impl");
			((ArchiveBuilderSupport) support)
					.putPackage("com.ibm.pvc.we.care.util");
			((ArchiveBuilderSupport) support)
					.putClass(RegistryService.class.getName());
			support.putRequiredService("registryService");
		} catch (Exception e) {
			((ArchiveBuilderSupport) support).logEvent(this, "err",
					"Unable to build " + this.getClass().getName() + " :" + e);
		}
	}

}
