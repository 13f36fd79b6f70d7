/*
 * Creates SAX parsers and runs parses with the current thread's context classloader temporarily
 * switched to the loader that defined this class. The old loader is put back in a finally block,
 * even when the factory or parser throws. Both methods fill and read the same static class cache.
 * newSAXParser is synchronized and parseDocument is not. A caller makes a parser, then hands it,
 * an input stream and a handler to parseDocument.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserFactory {
    // cached class object whose loader is used as the context classloader while parsing
    static Class parserFactoryClass;

    public static synchronized SAXParser newSAXParser(boolean setNamespaceAware, boolean setValidating, SAXParserFactory saxParserFactory) throws ParserConfigurationException, SAXException 
    {   
        Thread curThread = Thread.currentThread();
        ClassLoader oldLoader = curThread.getContextClassLoader();
        // On the first call the cache is empty, so the class is looked up by name and stored. A
        // ClassNotFoundException is rethrown as NoClassDefFoundError, an Error rather than a
        // declared checked exception.
        Class clazz = parserFactoryClass;
        if (clazz == null)
        {
            try
            {
                clazz = Class.forName("com.ibm.pvc.internal.webcontainer.parser.ParserFactory");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            parserFactoryClass = clazz;
        }
        curThread.setContextClassLoader(clazz.getClassLoader());
        try 
        {
            // The flags are set on the caller's factory object and stay set on it after this call
            // returns.
            saxParserFactory.setNamespaceAware(setNamespaceAware);
            saxParserFactory.setValidating(setValidating);
            return saxParserFactory.newSAXParser();
        }
        finally
        {
            // The original loader comes back whether newSAXParser returns or throws.
            curThread.setContextClassLoader(oldLoader);
        }
    }

    public static void parseDocument(SAXParser parser, InputStream is, DefaultHandler dh) throws IOException, SAXException
    {
        // using the parser requires a call back which requires us to set the context classloader
        Thread curThread = Thread.currentThread();
        ClassLoader oldLoader = curThread.getContextClassLoader();
        Class clazz = parserFactoryClass;
        if (clazz == null)
        {
            try
            {
                clazz = Class.forName("com.ibm.pvc.internal.webcontainer.parser.ParserFactory");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            parserFactoryClass = clazz;
        }
        curThread.setContextClassLoader(clazz.getClassLoader());
        try 
        {
            // Callbacks into the handler run inside this call, so they see the switched loader
            // too.
            parser.parse(is, dh);
        }
        finally
        {
            curThread.setContextClassLoader(oldLoader);
        }   
    }


}
