package com.ibm.pvc.tools.bde.internal.util;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Class BundleManifest is an abstraction of the project MANIFEST.MF file. When
 * updating the manifest file, only fields that are provided via the setXXX
 * methods are modified, or written by a subsequent call to write. The order in
 * which the fields are written may be different than the original file.
 * <p>
 * In most cases, the client should use the specific getXXX and setXXX methods
 * defined in this class to get and set the manifest entries. The generic
 * getFieldValue and setFieldValue methods are mainly used to get and set header
 * values that are not supported by the getXXX and setXXX methods.
 */
public class BundleManifest {

	/**
	 * The constant MANIFEST_FILENAME is defined for usage with the IFile class.
	 */
	public static final String MANIFEST_FILENAME = "META-INF/MANIFEST.MF";

	/**
	 * Null when the instance was built from a stream or a Manifest, so update() then has no
	 * project file to write to.
	 */
	private IProject project;
	/**
	 * Null whenever loading or parsing failed. Every accessor checks this and falls back to a
	 * no-op, an empty set or an empty string; exists() reports it.
	 */
	private Manifest manifest;

	/**
	 * Construct a new instance of this class, and attempt to load the manifest
	 * from the specified project.
	 * 
	 * @param project
	 *            the project containing the Manifest file.
	 */
	public BundleManifest(IProject project) {
		this.project = project;
		manifest = getManifest(project);
	}
	
	/**
	 * A parse failure is swallowed and leaves the manifest null, so exists() returns false. The
	 * stream is not closed here and stays owned by the caller.
	 */
	public BundleManifest(InputStream is) {
		if (is != null) {
			try {
				manifest = new Manifest(is);
			}
			catch (IOException e) {
			}
		}
	}
	
	public BundleManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	/**
	 * Static method to simplify the retrieval of the manifest from a project.
	 * 
	 * @param proj
	 *            the project to load
	 * @return an in memory representation of the manifest
	 */
	public static Manifest getManifest(IProject proj) {
		// Load the manifest from the project.
		Manifest manifest = null;
		// Only the fixed path META-INF/MANIFEST.MF under the project root is read; searchManifest
		// looks inside source folders instead.
		IFile manifestFile = proj.getFile(MANIFEST_FILENAME);
		if (manifestFile.exists()) {
			try {
				// A missing file, an unreadable file and a malformed manifest all end in null, so
				// callers cannot tell these cases apart.
				InputStream contents = manifestFile.getContents();
				try {
					manifest = new Manifest(contents);
				}
				finally {
					contents.close();
				}
			}
			catch (Exception e) {
				// Ignore
			}
		}
		return manifest;
	}

	/**
	 * Set the content of the Manifest file for the specified project. This
	 * method will create the Manifest file if necessary.
	 * 
	 * @param manifest
	 *            the manifest to save
	 * @param project
	 *            to project to associate with the manifest
	 * @exception CoreException
	 */
	public static void setManifest(Manifest manifest, IProject project) throws CoreException {
		// The manifest is serialized into memory first, so a write failure throws before the
		// workspace file is touched.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			manifest.write(bos);
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, e.getMessage(), e));
		}

		ByteArrayInputStream mbis = new ByteArrayInputStream(bos.toByteArray());
		IFile manifestFile = project.getFile(MANIFEST_FILENAME);
		// setContents forces the write and keeps local history; create is forced as well.
		if (manifestFile.exists())
			manifestFile.setContents(mbis, true, true, null);
		else
			manifestFile.create(mbis, true, null);
	}

	/**
	 * Method getManifest returns the in memory representation of the manifest.
	 * 
	 * @return Returns the manifest.
	 */
	public Manifest getManifest() {
		return manifest;
	}

	/**
	 * Method exists returns whether or not the manifest data has been loaded
	 * from the backing store.
	 * 
	 * @return true if the manifest has been loaded
	 */
	public boolean exists() {
		if (manifest != null)
			return true;
		else
			return false;
	}

	/**
	 * Write the in memory manifest to the associated manifest file.
	 * 
	 * @exception CoreException
	 */
	public void update() throws CoreException {
		if (!exists())
			throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, "Project manifest is invalid or does not exist", null));

		// Writes to the project given to the constructor, even after setManifestFile loaded
		// content from another file.
		setManifest(manifest, project);
	}
	
	/**
	 * Writes the manifest to the specified OutputStream.
	 */
	public void write(OutputStream os) throws CoreException {
		try {
			manifest.write(os);
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, e.getMessage(), e));
		}
	}

	public void setManifestFile(IFile manifestFile) {
		// Cleared first so a failed read leaves no earlier manifest behind. The project, and so
		// the target of update(), is left unchanged.
		manifest = null;
		if (manifestFile != null) {
			try {
				InputStream contents = manifestFile.getContents();
				try {
					manifest = new Manifest(contents);
				}
				finally {
					contents.close();
				}
			}
			catch (Exception e) {
				// Ignore
			}
		}
	}

	public Set getImportServices() {
		return getListFieldValue("Import-Service");
	}

	public void setImportServices(Set importServices) {
		setListFieldValue("Import-Service", importServices);
	}

	public Set getImportPackages() {
		return getListFieldValue("Import-Package");
	}

	public void setImportPackages(Set importPackages) {
		setListFieldValue("Import-Package", importPackages);
	}

	public void addImportPackage(String pkg) {
		addListFieldValue("Import-Package", pkg);
	}

	public Set getRequireBundles() {
		return getListFieldValue("Require-Bundle");
	}

	public void setRequireBundles(Set requireBundles) {
		setListFieldValue("Require-Bundle", requireBundles);
	}

	public void addRequireBundle(String rb) {
		addListFieldValue("Require-Bundle", rb);
	}

	public Set getDynamicImportPackages() {
		return getListFieldValue("DynamicImport-Package");
	}

	public void setDynamicImportPackages(Set dynamicImportPackages) {
		setListFieldValue("DynamicImport-Package", dynamicImportPackages);
	}

	public Set getBundleClasspath() {
		return getListFieldValue("Bundle-ClassPath");
	}

	public void setBundleClasspath(Set bundleClasspath) {
		setListFieldValue("Bundle-ClassPath", bundleClasspath);
	}

	public String getBundleActivator() {
		return getFieldValue("Bundle-Activator");
	}

	public void setBundleActivator(String bundleActivator) {
		setFieldValue("Bundle-Activator", bundleActivator);
	}

	/**
	 * Method getFieldValue returns a string value for the specified field
	 * name.
	 * 
	 * @param fieldName
	 *            the field to retrieve
	 * @return the field value, null if the field does not exist, or an empty
	 *         string if no manifest is loaded
	 */
	public String getFieldValue(String fieldName) {
		if (manifest == null)
			return "";

		Attributes mainAttrs = manifest.getMainAttributes();
		return mainAttrs.getValue(fieldName);
	}

	/**
	 * Method setFieldValue sets the field with name fieldName to the value
	 * fieldValue
	 * 
	 * @param fieldName
	 * @param fieldValue
	 */
	public void setFieldValue(String fieldName, String fieldValue) {
		// With no manifest loaded the call does nothing. A null or empty value removes the header
		// instead of writing an empty one.
		if (manifest == null)
			return;

		Attributes mainAttrs = manifest.getMainAttributes();

		// Set the field value
		if (fieldValue != null && fieldValue.length() > 0)
			mainAttrs.putValue(fieldName, fieldValue);
		else
			mainAttrs.remove(new Attributes.Name(fieldName));
	}

	/**
	 * Method getListFieldValue returns a Set containing the string elements
	 * that comprise the specified manifest field. The string field is expected
	 * to be stored in the manifest as a comma separated string.
	 * 
	 * @param fieldName
	 * @return a Set of Strings
	 */
	public Set getListFieldValue(String fieldName) {
		if (manifest == null)
			return new HashSet();

		Attributes attributes = manifest.getMainAttributes();
		String rawValue = attributes.getValue(fieldName);

		return commaListToSet(rawValue);
	}

	/**
	 * Method setListFieldValue sets the list of string values to the specified
	 * manifest field. The values are stored as a comma separated string list in
	 * the manifest.
	 * 
	 * @param fieldName
	 * @param list
	 */
	public void setListFieldValue(String fieldName, Set list) {
		if (manifest == null)
			return;

		Attributes attributes = manifest.getMainAttributes();

		// An empty set removes the header rather than writing an empty value. Writing {"org.a",
		// "org.b"} gives "org.a, org.b" or "org.b, org.a", in whatever order the set iterates.
		if (list.size() > 0)
			attributes.putValue(fieldName, setToCommaList(list));
		else
			attributes.remove(new Attributes.Name(fieldName));

	}

	/**
	 * Method addListFieldValue adds new field value to a manifest field that is
	 * a comma separated list.
	 * 
	 * @param fieldName
	 *            the field to add the value to
	 * @param value
	 *            the value to add to the field
	 */
	public void addListFieldValue(String fieldName, String value) {
		// This is a read-modify-write through a fresh set. Duplicates are dropped and the header
		// is rewritten in set order, so the original element order is not kept. With no manifest
		// loaded this ends as a no-op.
		Set currentValues = getListFieldValue(fieldName);
		currentValues.add(value);
		setListFieldValue(fieldName, currentValues);
	}

	/**
	 * Method removeListFieldValue removes the specified value from the manifest
	 * field.
	 * 
	 * @param fieldName
	 *            the field to removes the value from
	 * @param value
	 *            the value to remove
	 */
	public void removeListFieldValue(String fieldName, String value) {
		// Removing the last element leaves an empty set, which removes the header entirely.
		Set currentValues = getListFieldValue(fieldName);
		currentValues.remove(value);
		setListFieldValue(fieldName, currentValues);
	}

	/**
	 * Method commaListToSet parses a comma separated list and returns a Set.
	 * 
	 * @param value
	 *            the comma separated list to parse
	 * @return a Set object containing the string elements
	 */
	private Set commaListToSet(String value) {
		// Tokens are trimmed and collected in a HashSet, so duplicates collapse and order is lost.
		// For example, "a, b,a" gives {"a", "b"}. Null or empty input gives an empty set.
		Set values = new HashSet();
		if (value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens())
				values.add(st.nextToken().trim());
		}
		return values;
	}

	/**
	 * Method setToCommaList creates a comma separated list of strings from
	 * elements of a set
	 * 
	 * @param values
	 *            a set containing list elements
	 * @return a comma separated string of the set elements
	 */
	private String setToCommaList(Set values) {
		StringBuffer csv = new StringBuffer();
		Iterator i = values.iterator();
		while (i.hasNext()) {
			String value = (String) i.next();

			csv.append(value);
			// The separator goes only between elements, so the result never ends with a comma.
			if (i.hasNext())
				csv.append(", ");
		}
		return csv.toString();
	}

	/**
	 * Returns the last candidate tried, which may not exist, so callers must check exists().
	 * Returns null when there are no source folders or the only one is the project root.
	 */
	public static IFile searchManifest(IProject proj) {
		IFile manifest=null;
		// Search among source folders.
				List sourceFolders = getSourceFolders(proj);
				for (Iterator i=sourceFolders.iterator(); i.hasNext();) {
					String path = (String)i.next();
					if (".".equals(path))
						continue;
					// A source folder "src" gives the candidate src/META-INF/MANIFEST.MF.
					manifest = proj.getFile(new Path(path).addTrailingSeparator().append(MANIFEST_FILENAME));
					if (manifest.exists())
						break;
				}	
			
		return manifest;
	}
	
	/**
	 * A source folder equal to the project root is recorded as "."; any other is recorded by its
	 * path relative to the project. If the raw classpath cannot be read, the list is empty.
	 */
	private static List getSourceFolders(IProject proj) {		
		List sourceFolders = new ArrayList();
		try {
			IJavaProject javaProject = JavaCore.create(proj);
			List classpathEntries = Arrays.asList(javaProject.getRawClasspath());	
			Iterator i=classpathEntries.iterator();
			while (i.hasNext()) {
				IClasspathEntry cpEntry = (IClasspathEntry)i.next();
				if (cpEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					if (cpEntry.getPath().equals(javaProject.getPath()))
						sourceFolders.add(".");
					else
						sourceFolders.add(cpEntry.getPath().removeFirstSegments(1).toString());
				}
			}
		} catch (JavaModelException e) {
		}
		return sourceFolders;
	}
	
}
