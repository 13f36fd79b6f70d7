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
		// Class.forName also takes array names such as "[Ljava.awt.Component;", which
		// ClassLoader.loadClass refuses since JDK 6.
		return Class.forName(desc.getName(), false, classLoader);
	}

}
