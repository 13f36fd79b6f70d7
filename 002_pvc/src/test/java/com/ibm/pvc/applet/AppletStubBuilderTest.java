/*
 * Builds applet stubs from tag values with AppletStubBuilder and checks how the code, codebase and
 * archives resolve against the page. It also checks when stubs share an applet context or a class
 * loader, that archives from another host are refused on load, and that an "object" tag
 * deserializes the applet with the stub's own loader.
 */
package com.ibm.pvc.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

public class AppletStubBuilderTest {

    /**
     * Each call makes a new builder but uses the caller's factory, so a shared factory is what
     * lets stubs share contexts and loaders.
     */
    private static AppletStubImplBase build(AppletContextFactory factory, String page, String code,
					    String codebase, String archive, String object) throws Exception {
	AppletStubBuilder builder = new AppletStubBuilder(factory);
	builder.setDocumentBase(page);
	builder.setCode(code);
	builder.setCodeBase(codebase);
	builder.setArchive(archive);
	builder.setObject(object);
	return (AppletStubImplBase) builder.buildStub(new AppletStubImplBase());
    }

    @Test
    public void stubResolvesTheTagAgainstThePageAndSharesLoaders() throws Exception {
	AppletContextFactory factory = new AppletContextFactory();
	String page = "http://127.0.0.1/dir/page.html";
	// The code "pkg/Hello.class" becomes the class name pkg.Hello. The codebase "classes" resolves
	// against the page's directory, and the relative a.jar resolves against the codebase.
	AppletStubImplBase stub = build(factory, page, "pkg/Hello.class", "classes", "a.jar,http://127.0.0.1/lib/b.jar", null);
	assertEquals("pkg.Hello", stub.classname);
	assertEquals("http://127.0.0.1/dir/classes/", stub.getCodeBase().toString());
	// Archives come first, in tag order, and the codebase itself comes last on the load path.
	assertEquals("[http://127.0.0.1/dir/classes/a.jar, http://127.0.0.1/lib/b.jar, http://127.0.0.1/dir/classes/]",
		     Arrays.asList(stub.getLoadPath()).toString());

	AppletStubImplBase same = build(factory, page, "pkg/Other.class", "classes", "a.jar,http://127.0.0.1/lib/b.jar", null);
	AppletStubImplBase fewer = build(factory, page, "pkg/Hello.class", "classes", "a.jar", null);
	AppletStubImplBase elsewhere = build(factory, page, "pkg/Hello.class", "http://127.0.0.1/other", null, null);
	assertSame(stub.getAppletContext(), same.getAppletContext());
	assertSame(stub.getLoader(), same.getLoader());
	assertSame(stub.getAppletContext(), fewer.getAppletContext());
	// Here the context follows the codebase and the loader follows the whole archive list, so
	// dropping b.jar keeps the context but gives a new loader.
	assertNotSame(stub.getLoader(), fewer.getLoader());
	assertNotSame(stub.getAppletContext(), elsewhere.getAppletContext());
	// An absolute codebase is kept as is, apart from the trailing slash it gains.
	assertEquals("http://127.0.0.1/other/", elsewhere.getCodeBase().toString());
    }

    @Test
    public void archivesListedWithSpacesAreEachLoaded() throws Exception {
	AppletStubImplBase stub = build(new AppletContextFactory(), "http://127.0.0.1/dir/page.html", "Hello.class", null, "a.jar, b.jar", null);
	// The space after the comma is dropped, so both archives resolve.
	assertEquals("[http://127.0.0.1/dir/a.jar, http://127.0.0.1/dir/b.jar, http://127.0.0.1/dir/]", Arrays.asList(stub.getLoadPath()).toString());
    }

    @Test
    public void aServerRootCodebaseStartsAtTheHost() throws Exception {
	AppletStubImplBase stub = build(new AppletContextFactory(), "http://127.0.0.1/dir/page.html", "Hello.class", "/classes", null, null);
	// A codebase with a leading slash resolves from the host root, not from the page's directory.
	assertEquals("http://127.0.0.1/classes/", stub.getCodeBase().toString());
    }

    @Test
    public void archivesFromAnotherHostAreRefused() throws Exception {
	AppletStubImplBase stub = build(new AppletContextFactory(), "http://127.0.0.1/page.html", "Hello.class", null,
					"http://127.0.0.2/a.jar", null);
	try {
	    // The refusal comes when the applet is loaded, not when the stub is built.
	    stub.loadApplet();
	    fail("loaded an archive from another host");
	} catch (SecurityException expected) {
	}
    }

    @Test
    public void serializedAppletIsReadWithTheAppletsLoader() throws Exception {
	// Making the Hello applet needs AWT, so the test is skipped on a headless JVM.
	Assume.assumeFalse("Skipped: no display for applets (install Xvfb and xvfb-run)", GraphicsEnvironment.isHeadless());
	File jar = new File(System.getProperty("plugin.sample"), "applet/hello.jar");
	File codebase = jar.getParentFile();
	Applet hello = (Applet) new URLClassLoader(new URL[] { jar.toURI().toURL() }).loadClass("sample.Hello").newInstance();
	// The .ser file is written into the codebase directory so the stub can find it by its bare
	// name.
	File ser = File.createTempFile("hello", ".ser", codebase);
	ser.deleteOnExit();
	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ser));
	out.writeObject(hello);
	out.close();

	// No code is given here, only the serialized object and the archive that holds its class.
	AppletStubImplBase stub = build(new AppletContextFactory(), codebase.toURI() + "page.html", null, null,
					"hello.jar", ser.getName());
	stub.loadApplet();
	assertTrue(stub.wasDeserialized());
	assertEquals("sample.Hello", stub.getApplet().getClass().getName());
	// The class of the read object comes from the stub's loader, not from the URLClassLoader that
	// wrote it.
	assertSame(stub.getLoader(), stub.getApplet().getClass().getClassLoader());
	assertEquals(stub.getDocumentBase(), stub.getApplet().getDocumentBase());
    }
}
