package com.ibm.pvc.applet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;

public class AppletInputStream extends ObjectInputStream {
	protected ClassLoader classLoader;

	public AppletInputStream(ClassLoader loader, URL url) throws IOException {
		super(url.openStream());
		classLoader = loader;
	}

	protected Class resolveClass(ObjectStreamClass desc)
		throws IOException, ClassNotFoundException
	{
		return classLoader.loadClass(desc.getName());
	}

}
