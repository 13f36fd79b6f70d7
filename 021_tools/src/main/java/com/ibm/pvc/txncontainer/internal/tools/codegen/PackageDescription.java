/*
 * Package name plus optional specification version, built from a manifest package clause by
 * ManifestManager.parsePackageDescription. Only the specification-version attribute is kept; any
 * other key is ignored. In mergeAttributeValues, isCompatibleWith decides whether an incoming
 * package is already covered by an existing entry.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

public class PackageDescription
{
    private String	name;
    private String	specificationversion;

    private Version	version;

    protected PackageDescription( String pkgname )
    {
        if (pkgname == null)
            throw new IllegalArgumentException();

        name = pkgname;
        specificationversion	= null;
        version					= Version.emptyVersion;
    }

    PackageDescription( PackageDescription pkg )
    {
        name					= pkg.name;
        specificationversion	= pkg.specificationversion;

        version = pkg.version;
    }

    public String getName()
    {
        return name;
    }

    public String getSpecificationVersion()
    {
        return specificationversion;
    }


    protected void addAttribute( String key, String value ) 
	throws Exception
    {
        if (key.equals(ManifestManager.PACKAGE_SPECIFICATION_VERSION))
        {
            // A non-numeric part makes Version throw IllegalArgumentException, which
            // parsePackageDescription turns into IOException. The stored text is normalized, so
            // "01.2" becomes "1.2".
            this.version			= new Version(value);
            this.specificationversion = version.toString();
        }
	}

    public int hashCode()
    {
        // Versions that compare equal may differ in text, so only the name is hashed.
        return name.hashCode();
    }


    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof PackageDescription == false)
            return false;

        PackageDescription other = (PackageDescription) obj;

        if (this.name.equals( other.name ) && this.version.equals( other.version ))
            return true;

        return false;
    }

    public String toString()
    {
        return (specificationversion == null)
            ? name
            : name + "; " + ManifestManager.PACKAGE_SPECIFICATION_VERSION + "=\"" + specificationversion + "\"";
    }

    /**
     * True when the names match exactly and this version is at least the other's. Missing parts
     * count as zero, so 1.2 against 1.0 and 1.0 against 1 are true, but 1.0 against 1.2 is false.
     */
    protected boolean isCompatibleWith( PackageDescription other )
    {
        if (name.equals( other.name ) && version.isCompatibleWith(other.version))
        {
            return true;
        }
        return false;
    }
}
