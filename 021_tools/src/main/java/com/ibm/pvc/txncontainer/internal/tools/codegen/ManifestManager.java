package com.ibm.pvc.txncontainer.internal.tools.codegen;

import com.ibm.pvc.txncontainer.internal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A manifest manager is able to load a manifest file or a jar file containing
 * a manifest. It allows only for very limited manipulation of attributes in
 * the manifest but it understands Osgi Jar files.
 */

public class ManifestManager
{
	/**
	 * Please see the osgi docs for a description of the various attributes
	 */

	public static final String ATTR_IMPORT_PACKAGE = "Import-Package"; //$NON-NLS-1$

	/**
	 * See the osgi docs for the meta data associated with an exported package.
	 * eg specificationVersion
	 */

	public static final String ATTR_EXPORT_PACKAGE = "Export-Package"; //$NON-NLS-1$
	/**
	 * Only this package attribute key is read by PackageDescription.addAttribute; every other key
	 * is parsed and then ignored.
	 */
	public static final String PACKAGE_SPECIFICATION_VERSION = "specification-version"; //$NON-NLS-1$

	public static final String ATTR_BUNDLE_ACTIVATOR = "Bundle-Activator"; //$NON-NLS-1$
	public static final String ATTR_BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName"; //$NON-NLS-1$
	public static final String ATTR_PROVIDE_PACKAGE = "Provide-Package"; //$NON-NLS-1$
	public static final String ATTR_REQUIRE_BUNDLE = "Require-Bundle"; //$NON-NLS-1$

	public static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";
	private static final String ATTR_BUNDLE_NAME = "Bundle-Name";

	/**Plain vanilla - only available to derived classes. This can be
	 * helpful when writing utility classes that are a mixture of merge tools 
	 * and editing tools. Derive a class from this class that can do all the
	 * things you want like pulling in or dumping out the manifest etc.
	 */ 
    protected ManifestManager()
    {
    }
    /**
     * Construct on the manifest in the jar file.
     */
    public ManifestManager( JarFile jar, boolean fBundle ) throws IOException
    {
		// JarFile.getManifest returns null when the jar has no manifest, which becomes an
		// IOException here rather than a later NullPointerException.
		_manifest = jar.getManifest();
		if ( null == _manifest )
			throw new IOException("jar file does not contain a manifest");
		// In bundle mode, a manifest without a non-empty Bundle-Name main attribute is rejected.
		if ( fBundle )
			verifyBundleManifest( _manifest );
    }


    /**
     * Construct on the manifest from the input stream.
     */
    public ManifestManager( InputStream istream, boolean fBundle) throws IOException
    {
    	loadAndVerifyManifest(istream, fBundle);
    }
    
	/**
	 * Construct on an unpacked jar file (ie a directory).
	 * eg from manifest directory under a plugin.
	 */
	public ManifestManager( String strDirectory, boolean fBundle ) throws IOException
	{
		// The path is joined with '/', which java.io.File also accepts on Windows.
		String strFile = strDirectory + '/' + MANIFEST_NAME;

		File	fileManifest = new File( strFile );
		if ( false == fileManifest.exists() )
			throw new IOException("Could not find manifest: " + strFile );

		InputStream istream = new FileInputStream( fileManifest );
		try
		{
			loadAndVerifyManifest(istream, fBundle);
		}
		finally
		{
			istream.close();
		}
	}
    /**
    * Save a manifest to a file. Assumes the manifest has been updated. 
    * Really does not want to know about file names.
    */
    public void save( OutputStream ostream ) throws IOException
    {
		// The caller's stream is closed after writing, so it cannot be written to again.
		_manifest.write( ostream );
		ostream.close();
    }

    /**
     * Check whether the attribute is among the main attributes.
     *
     * @returns  - true the attribute exists
     */
    public boolean hasAttribute( String strAttribute )
    {
        Attributes attrs = _manifest.getMainAttributes();

        // Attributes.Name compares names case-insensitively, so "bundle-name" finds "Bundle-Name".
        // A name with characters that are not allowed in a manifest header throws
        // IllegalArgumentException.
        Attributes.Name key = new Attributes.Name( strAttribute );

        if ( false == attrs.containsKey( key ) )
            return false;

        return true;
    }
	/**
	 * Add the attribute to the set of attributes if it does not already
	 * exist.
	 *
	 * @returns  - true the attribute was added
	 */
	public boolean addAttribute( String strAttribute, String strValue )
	{
		boolean fAdded = false;
		Attributes attrs = _manifest.getMainAttributes();

		Attributes.Name key = new Attributes.Name( strAttribute );

		// An existing value is never overwritten; the method then returns false. Use
		// replaceAttribute to overwrite.
		if ( false == attrs.containsKey( key ) )
		{
			attrs.putValue( strAttribute, strValue );
			fAdded = true;
		}

		return fAdded;
	}

    /**
    * Get the value of an attribute.
    */
    public String getValue( String strName )
    {
		Attributes attributes = _manifest.getMainAttributes();
		// Returns null when the main attributes have no such name.
		return attributes.getValue( strName );
	}

  	/**Replaces the attribute with the value provided
   */
  public void replaceAttribute( String strAttribute, String strValue )
  {
	  Attributes attrs = _manifest.getMainAttributes();
	  // Adds the attribute if it is missing and overwrites it otherwise.
	  attrs.putValue( strAttribute, strValue );
  }


    /**
     * Debug listing to stdout, one tab-indented "name : value" line per main attribute.
     */
    public void dumpAttributes()
    {
    	Attributes attrs = _manifest.getMainAttributes();

    	Iterator iter = attrs.keySet().iterator();

    	while ( iter.hasNext() )
		{
			Object o = iter.next();

			Attributes.Name name = (Attributes.Name) o;

			System.out.println("\t" + name + " : " + attrs.getValue( name ) );
		}
	}

  /**In the case of developer providing a package name that is already in attribute
   * list, but the package name is annotated with a different version number, the 
   * version number that the developer supplies takes higher priority over values 
   * provided in ttools.
   */
  public void mergeAttributeValues(String strAttribute, List lstValues) throws IOException
  {     
     // The existing value is split on every comma outside double quotes, so a quoted range such
     // as version="[1.0,2.0)" stays in its package clause. Existing entries keep their order and
     // version. An incoming entry is appended only when detailedPackageMatch finds no existing
     // entry of the same name. Example: existing "a;specification-version=1.0" plus incoming
     // ["a;specification-version=2.0", "b"] gives "a;specification-version=1.0,b".
     List resultList = new ArrayList();
     Attributes attrs = _manifest.getMainAttributes();
     
	 String existingValue =  attrs.getValue(strAttribute);
      
     if (existingValue != null) 
     {
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < existingValue.length(); i++) {
            char c = existingValue.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == ',' && !quoted) {
                resultList.add(existingValue.substring(start, i));
                start = i + 1;
            }
        }
        resultList.add(existingValue.substring(start));

        // Compare both the lists to see if anyone overrides each other, if developer overrides set/override the version to what user intended, the version number provided by user has higher priority.
        Iterator it = lstValues.iterator();
        while(it.hasNext()) {
            String token = (String)it.next();
            if ( !detailedPackageMatch(token, resultList)) //not found so add
               resultList.add(token);     
        }
     }
     else //add entire list 
       resultList.addAll(lstValues);
           	 
	 // Elements are joined by a bare ',' with no trailing separator.
	 StringBuffer newValue = new StringBuffer(200);
	 int count = resultList.size();     
	 if (count == 0)
		 return;
	 for (int i = 0; i < count-1; i++) 
	 {
     	newValue.append(resultList.get(i));
     	newValue.append(',');
	 }
  
	 newValue.append( resultList.get(count-1));
	 attrs.putValue(strAttribute, newValue.toString());
  }

  /**checks if the specified package name annotated with version number is 
   * compatible or not.
   */
  protected boolean detailedPackageMatch(String containerPkg, List developerList) throws IOException 
  {        
	  // The result is true at the first existing entry that either has the same exact name and a
	  // version no lower than the incoming one, or has the same name ignoring case. In the second
	  // case a warning goes to stderr and the existing version is kept. Example: incoming 1.0
	  // against existing 2.0 warns and still returns true.
	  boolean match = false;
	  
      PackageDescription containerPkgDesc = parsePackageDescription(containerPkg);
      
      Iterator it = developerList.iterator();
      while (it.hasNext()) {
        PackageDescription developerPkgDesc = parsePackageDescription(it.next().toString());        
        match = containerPkgDesc.isCompatibleWith(developerPkgDesc);
        if (match)
            break;
        else {
            // make sure we warn the user if that same package name exists in the list of packages 
            // provided by the developer
            match = developerPkgDesc.getName().equalsIgnoreCase(containerPkgDesc.getName());
            if (match) {
                System.err.println("Warning: Found package name " + developerPkgDesc.getName() + ", but the version " + 
                        "you have provided(" + developerPkgDesc.getSpecificationVersion() + ") is not compatible with the " +
                                "ejb tooling version(" + containerPkgDesc.getSpecificationVersion() + "). Using the " +
                                        "developer provided version(" + developerPkgDesc.getSpecificationVersion() + ") in generated jar file.");
                break;
            }
        }
      }
      return match;
  }

  /**Package annotated with version numbers are written conventionally in the form of:
   * pkgname;attribute=value;attribute2=value,
   */
  
  protected static PackageDescription parsePackageDescription(String value) throws IOException
  {
      // Input is read as "name" followed by zero or more ";key=value" parts. Example:
      // "javax.ejb;specification-version=2.1" gives name javax.ejb and version 2.1. A missing
      // name, key, '=' or value, or a non-numeric version, raises an IOException without a
      // message. The loop stops at the first character that is not ';'.
      if (value == null)
          return null;

      Tokenizer tokenizer = new Tokenizer(value);
      String pkgname = tokenizer.getToken(";,");
      if (pkgname == null)
          throw new IOException();

      PackageDescription pkgdes = new PackageDescription(pkgname);

      for (char c = tokenizer.getChar(); c == ';'; c = tokenizer.getChar()) 
      {
          String key = tokenizer.getToken(";,=");
          if (key == null)
              throw new IOException();
          c = tokenizer.getChar();
          if (c != '=')
              throw new IOException();
          String val = tokenizer.getString(";,");
          if (val == null)
              throw new IOException();

          try 
          {
              pkgdes.addAttribute(key, val);
          } 
          catch (Exception e) 
          {
              throw new IOException();
          }
      }

      return pkgdes;
  }
    /**
     * Load the manifest from the input stream.
     */
    protected void loadAndVerifyManifest( InputStream istream, boolean fBundle ) throws IOException
    {
		// The stream is not closed here; the caller owns it.
		_manifest = new Manifest( istream );
		// verify osgi attributes
		if ( fBundle )
			verifyBundleManifest( _manifest );
    }

    /**
     * Verify that the attributes in this manifest conform to the OSGi meta-data profile
     * for a bundle. See the bundle attributes section.
     *
     * @exception If not a bundle
     */
	protected void verifyBundleManifest( Manifest manifest ) throws IOException
	{
		// The only bundle check is for a Bundle-Name main attribute whose value
		// StringUtils.isEmpty does not report as empty.
		boolean fOk = false;
		// check the conformance (required manifest entries)
		Attributes attrs = _manifest.getMainAttributes();
		Attributes.Name key;
		String value;

		key = new Attributes.Name(ATTR_BUNDLE_NAME);

		if ( attrs.containsKey( key ) )
		{
			value = attrs.getValue(ATTR_BUNDLE_NAME);
			if ( !StringUtils.isEmpty(value) )
				fOk = true;
		}
		if ( false == fOk )
			throw new IOException("Manifest is not a bundle");
	}

	public Manifest getManifest()
	{
		return _manifest;
	}

    private Manifest _manifest = null;

}
