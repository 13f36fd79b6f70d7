package com.ibm.pvc.txncontainer.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * <p><tt>IOUtils</tt> provides a set of utility methods to perform I/O
 * operations.</p>
 */ 


public class IOUtils {
  /**
   * Removes the directory tree represented by <tt>path</tt>.
   * If the provided file represents a "flat" file, then this method
   * deletes the flat file. 
   *
   * <P>This method will ignore the return code from the underlying
   * calls to {@link File#delete}.
   *
   * @param path The tree to be removed.
   * @throws IOException An error occured determing the files stored in the
   *  given file tree.
   */

  public static void removeTree(File path) throws IOException{
    if (!path.exists()) return;

    if (path.isDirectory()){
      // remove all the files first.
      String[] files = path.list(); 
      for(int iFile=0;iFile<files.length;iFile++){
        removeTree(new File(path.getPath(),files[iFile]));
      }
    }
    path.delete();
  }
  
  /**
   * <p>
   * Creates a {@link java.io.FileWriter} on a file that lives in the
   * directory tree rooted at <tt>root</tt> and has a package organization 
   * starting at <tt>root</tt> corresponding to <tt>packageName</tt>
   *
   * <p><b>Note: All necessary intermediate directories under <tt>root</tt>
   * will be created as necessary.</b></p>
   *
   * <p>Example: <tt>FileWriter w = createGeneratedFile("/generatedSrc","x.y.z","Cat.java");</tt></p>
   *
   * <p>This code would create the file /generatedSrc/x/y/z/Cat.java.</p>
   *
   * @return A FileWriter for the generated file, positioned at the beginning.
   * @pre root, packageName, and fileName are non-null.
   * @post FileWriter is positioned at the beginning of the file.
   */

  public static FileWriter createGeneratedFile(String rootDir, 
                                               String packageName,
                                               String fileName) throws IOException{
    
    String packagePath = Reflector.pathFromPackage(packageName,null);

    File generatedDir = new File(rootDir,packagePath);
    generatedDir.mkdirs();
    
    File generatedFile = new File(generatedDir,fileName);
    FileWriter writer = new FileWriter(generatedFile);

    return writer;
  }
  
  public static String[] filesToURLs(String[] fileNames) throws Exception{
    String[] urls = new String[fileNames.length];

    for(int i=0;i<fileNames.length;i++){
      urls[i]=fileToURL(fileNames[i]);
    }

    return urls;
  }

  public static String fileToURL(String fileName) throws Exception{

    URL url = getFileURL(fileName);

    return url.toString();
    
  }

  public static String getCanonicalPath(String fileName) throws Exception
  {
	String retVal = null;
	try
	{
		File file = new File(fileName);
		retVal = file.getCanonicalPath();
	} 
	catch(IOException e)
	{
	  throw new IllegalArgumentException("Could not locate file "+fileName+": "+e);
	}

	return retVal;
  }

  public static URL getFileURL(String fileName) throws Exception
  {
      File file = new File(fileName);
      URL url = file.toURL();
      return url;
  }

  /**
   * Gets an input stream on a named entry in a Jar file.
   
   * @param jarFileURL a URL pointing at the JAR file
   * @param jarEntryName the name of the jar entry to read from
   *
   * @return An InputStream for the jarEntry
   */
  public static InputStream getInputStream(String jarFileURL, String jarEntryName) throws IOException{
    // All jar files look like this: jar:<url>!/{entry}
    
    try{
      URL url = new URL(createJarURL(jarFileURL)+jarEntryName);
      URLConnection urlConnection = url.openConnection();
      return urlConnection.getInputStream();
    }
    catch(MalformedURLException e){
      throw new IOException("Problem with the url ["+jarFileURL+"]: "+e);
    }
    
  }
  
  /**
   * <p>Creates a <tt>String</tt> which represents the URL of a Jar 
   * file.</p>
   *
   * @param url the url to use as the Jar file location.
   *
   * @return A <tt>String</tt> that represents the URL of the Jar file.
   * @pre url is non-null and non-empty
   */
  public static String createJarURL(String url){
    if(StringUtils.isEmpty(url)){
      throw new IllegalArgumentException("empty url");
    }
    
    // All jar files look like this: jar:<url>!/{entry}
    return "jar:"+url+"!/";
  }

  /**
   * Returns a directory name with a separator.
   *
   * @param directoryName the name directory.
   * @return a directory name with a separator
   * @throws IllegalArgumentException if directoryName is null or empty
   */
  public static String addSeparatorIfNecessary(String directoryName) {
    if (StringUtils.isEmpty(directoryName)) {
      throw new IllegalArgumentException("empty directoryName");
    } else {   

		/* Determine what the appropriate file.separator is for this platform */
	 String separator = File.separator;
	 boolean separatorExists = directoryName.endsWith(separator);
	 if (separatorExists && checkWhiteSpace(directoryName)) {
		return directoryName + separator;
	 } else if (separatorExists && !checkWhiteSpace(directoryName)) {
	   return directoryName;
	 } else if (!separatorExists && checkWhiteSpace(directoryName)) {
		return directoryName + separator + separator;
	 } else {
		return directoryName + separator; 
	 } 	 
    }
  }

  /**
   * Returns a directory name surrounded by the double quotes if it contains space character(s).
   *
   * @param directoryName the name directory.
   * @return a directory name surrounded with the double quotes if it contains whitespace, otherwise the name unchanged
   * @throws IllegalArgumentException if directoryName is null or empty
   */
  public static String addDoubleQuotesIfNecessary(String directoryName) {
    if (StringUtils.isEmpty(directoryName)) {
      throw new IllegalArgumentException("empty directoryName");
    } else {   

	 boolean spacesExists = checkWhiteSpace(directoryName);
	 if (spacesExists) {
		return "\"" + directoryName + "\"";
	 } else {
	   return directoryName;
	 } 
    }
  }
  
  private static boolean checkWhiteSpace(String directoryName) {

     char [] strChars = directoryName.toCharArray();
       
	 for (int i = 0; i < strChars.length; i++){
		 if (Character.isWhitespace(strChars[i])){
			return true;
		 }
	 } 		
	 return false;
  }  

  /**
   * <p>Reads a stream of bytes, and returns these bytes as
   * a <tt>byte[]</tt>.</p>
   *
   * @param inputStream the stream of bytes to read.
   *
   * @return The contents of the stream.
   * @pre inputStream is not-null
   * @see InputStream
   */
  public static byte[] streamToBytes(InputStream inputStream) throws IOException{
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    while(true){
      int bytesRead = inputStream.read(buffer);
      if(bytesRead==-1){
        break;
      }
      
      outputStream.write(buffer,0,bytesRead);
    }
    
    return outputStream.toByteArray();
  }
  
  /**
   * Given a classpath string containing a set of paths to directories or jars,
   * the classpath components are split out into an array.  The path
   * delimiter used is the <code>File.pathSeparator</code>.
   *
   * @param classpath the classpath to split. 
   * @return  an array of the elements of the classpath.
   */
  public static String[] extractClasspathComponents(String classpath) {
    String tokenDelimiter = File.pathSeparator;
    StringTokenizer st = new StringTokenizer(classpath, tokenDelimiter);
    return ArrayUtils.tokenizerToArray(st, 0);
  }

  /**
   * <p><tt>classpathToURLs</tt> accepts a classpath string, as in
   * "/tmp/simpleworker.jar" or "/tmp/classes", and generates
   * an array of URL objects.</p>
   *
   * @param classpath A globby string containing entries that  identify
   *  directories or jars that comprise a classpath.
   *
   * @return an array of URLs, one per component in the classpath
   *
   * @throws IOException if a component could not be converted to a URL.
   */ 
  public static URL[] classpathToURLs(String classpath) throws IOException{
	    String[] components = IOUtils.extractClasspathComponents(classpath);
	    int numberOfClasspathComponents = components.length;
	    URL[] retVal = new URL[numberOfClasspathComponents];
	    
	    for (int i = 0; i < numberOfClasspathComponents; i++) {
	      String component = components[i];

          URL url;
            url = new File(component).toURL();
	        
	      retVal[i] = url;
	    }
	    
	    return retVal;
	  }
}
