/*
 * Class loader that hands class and resource lookups to an OSGi bundle. findClass loads through
 * the bundle and remembers the loader of the first class it loads, which findResources then
 * prefers; until a class has been loaded, resources come from the bundle or, failing that, the
 * base ClassLoader.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

public class BundleWebAppClassLoader extends ClassLoader {

	private Bundle bundle;
	private ClassLoader resourceLoader;
	
	public BundleWebAppClassLoader(Bundle bundle) {
		this.bundle = bundle;
	}
	
	protected Class findClass(String name) throws ClassNotFoundException {
		Class result = bundle.loadClass(name);
		// Set once, from whichever class is loaded first.
		if (resourceLoader == null) {
			resourceLoader = result.getClassLoader();
		}
		return result;
	}
	
	protected URL findResource(String name) {
		return bundle.getResource(name);
	}
	
	protected Enumeration findResources(String name) throws IOException {
		// Order: the remembered loader if it finds anything, then the bundle, then on any failure
		// a loader created reflectively from the bundle's internal loader, and last the base
		// implementation.
		if( resourceLoader != null ) {
			if( resourceLoader.getResources(name).hasMoreElements() )
				return resourceLoader.getResources(name);

			try {
				return bundle.getResources(name);
			// fall back to the class loader of the bundle's loader, obtained reflectively
			} catch (Throwable e) {
				try {
					Method _getBundleLoader = bundle.getClass().getMethod( "getBundleLoader", null );
					Object bundleLoader = _getBundleLoader.invoke(bundle, null);

					
					Method _createClassLoader = bundleLoader.getClass().getDeclaredMethod( "createClassLoader", null );
					_createClassLoader.setAccessible( true );
					ClassLoader classLoader = (ClassLoader) _createClassLoader.invoke(bundleLoader, null);
					
					return classLoader.getResources(name);
				} catch (Throwable e1) {
					return super.findResources(name);
				}
			}		
		}
		if( bundle != null && bundle.getResources(name).hasMoreElements() ) {
			return bundle.getResources(name);
		} else {
			return super.findResources(name);
		}
	}
}
