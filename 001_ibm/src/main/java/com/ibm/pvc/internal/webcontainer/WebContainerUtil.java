package com.ibm.pvc.internal.webcontainer;

import com.ibm.rcp.internal.util.BASE64Decoder;
import com.ibm.rcp.internal.util.BASE64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Some static methods to assist in the implementation of the webcontainer.
 */

public class WebContainerUtil {

    /**
     * Byte array used to encrypt and decrypt a password.
     */
    private static final byte[] key = { (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00 };
    /**
     * Tag added to beginning of encrypted passwords.
     */
    private static final String xorTag = "[xor] ";

    /**
     * Encrypt the input string using the XOR encryption scheme.
     * 
     * @param password
     *            Password String to be encrypted.
     * 
     * @return String XOR encrypted password with [xor] prefix
     */
    public static String encrypt(String password)
            throws UnsupportedEncodingException {

        // Get password and create byte array.

        byte[] bytes = password.getBytes("8859_1");

        // First, XOR the password bytes with the key

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
            bytes[i] = (byte) (bytes[i] & 0xFF);
        }

        // second base64 encode the already XORed password and add
        // the XOR tag to the front

        String encryptedValue = xorTag + new String(BASE64Encoder.encode(bytes), "8859_1");

        // Return the encrypted String (with tag prefix)

        return encryptedValue;
    }

    /**
     * Decrypt the input string using the XOR encryption scheme.
     * 
     * @param ePassword
     *            String to be decrypted.
     * 
     * @return String XOR decrypted password (minus the [xor] prefix), or null if
     *         the input cannot be decoded
     * 
     */
    public static String decrypt(String ePassword)
            throws UnsupportedEncodingException {

        // init some vars

        byte[] bytes = null;
        int i = 0;

        // remove xor tag, then base64 decode

        try {
            bytes = BASE64Decoder.decode(ePassword.substring((xorTag.length())));
        } catch (Exception e) {
            // Not properly encoded
            return null;
        }

        // XOR with the key

        for (i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
            bytes[i] = (byte) (bytes[i] & 0xFF);
        }

        // Return the password (minus tag) as a String
        return new String(bytes, "8859_1");
    }

    /**
     * Method to convert a classname into a pathname. Takes the classname and converts
     * it into a file system path. For instance, the classfile:
     * <p>
     * com.ibm.pvc.internal.webcontainer.WebContainerUtil
     * <p>
     * would be converted to the path:
     * <p>
     * com/ibm/pvc/internal/webcontainer/WebContainerUtil
     * 
     * @param classname
     *            Classname to be converted to a path.
     * 
     * @return String. The filesystem path for the class or null if it can't be
     *         converted. The .class suffix is omitted.
     */
    public static String convertClassToPath(String classname) {
        String newString = null;
        String oldString = new String(classname);

        int index = oldString.indexOf('.');
        while (index >= 0) {
            newString = oldString.substring(0, index);
            newString += "/";
            newString += oldString.substring(index + 1);
            oldString = newString;
            index = oldString.indexOf('.', index + 2);
        }
        return newString;
    }

    /**
     * Method to convert a pathname into a classname. Takes the path and converts
     * it into a java classname. For instance, the path:
     * <p>
     * com/ibm/pvc/internal/webcontainer/WebContainerUtil
     * <p>
     * would be converted to the classname:
     * <p>
     * com.ibm.pvc.internal.webcontainer.WebContainerUtil
     * 
     * @param path
     *            Path to be converted to a classname.
     * 
     * @return String. The classname for the path or null if it can't be
     *         converted.
     */

    public static String convertPathToClass(String path) {
        String newString = null;
        String oldString = new String(path);

        int index = oldString.indexOf('/');
        while (index >= 0) {
            newString = oldString.substring(0, index);
            newString += ".";
            newString += oldString.substring(index + 1);
            oldString = newString;
            index = oldString.indexOf('/', index + 2);
        }
        return newString;
    }

    /**
     * Method to format a resource name. Takes the resource name and replaces the
     * backslashes with forward slashes. For instance, the resource:
     * <p>
     * com\ibm\pvc\internal\webcontainer\TestServlet.jsp
     * <p>
     * would be converted to the resource:
     * <p>
     * com/ibm/pvc/internal/webcontainer/TestServlet.jsp
     * 
     * @param name
     *            Resource name to be converted.
     * 
     * @return String. The resource name with forward slashes.
     */

    public static String formatResourceName(String name) {
        int index = name.indexOf("\\");

        // If there are no backslashes, then return the resource as it is.

        if (index == -1) {
            return name;
        }

        // otherwise, convert all back slashes to forward slashes

        String tempName = null;
        while (index >= 0) {
            tempName = name.substring(0, index);
            tempName += "/";
            tempName += name.substring(index + 1);
            name = tempName;
            index = name.indexOf("\\", index + 2);
        }
        return name;
    }

    /**
     * Method to load a configuration file and return the properties from that file.
     * 
     * @param path
     *            full path to the config file.
     * 
     * @return Properites object.
     * 
     * @exception IOException
     */
    public static Properties loadConfigFile(String path)
            throws IOException {
        Properties props = new Properties();
        FileInputStream fis;

        if (!path.startsWith("/") && path.indexOf('\\') == -1)
            path = "/".concat(path);

        File file = new File(path);

        if (!file.exists() && !file.isFile()) {
            String workingDir = new File("").getAbsolutePath();
            file = new File(workingDir + path);
        }
        fis = new FileInputStream(file);

        try {
            props.load(fis);
        } finally {
            fis.close();
        }
        return props;
    }

    /**
     * Method to format all of the parameters in the request.
     */

    public static String debugGetAllParms(HttpServletRequest req) {
        // Print all of the parms for this request

        StringBuffer sb = new StringBuffer(512);
        String[] paramValues;
        String paramValue;
        String paramName;
        String paramNameLowerCase;
        Enumeration paramNames = req.getParameterNames();
        while (paramNames.hasMoreElements()) {
            paramName = (String) paramNames.nextElement();
            sb.append(paramName).append("=");
            paramValues = req.getParameterValues(paramName);
            if (paramValues.length == 1) {
                paramValue = paramValues[0];
                paramNameLowerCase = paramName.toLowerCase();
                if (paramValue.length() == 0)
                    sb.append("[No Value]\n");
                // If password is part of key name, hide in logs.
                else if (paramNameLowerCase.indexOf("password") != -1)
                    sb.append("[XXXXXXXX]\n");
                else
                    sb.append("[").append(paramValue).append("]\n");
            } else if (paramName.toLowerCase().indexOf("password") != -1) {
                // If password is part of key name, hide in logs.
                sb.append("[XXXXXXXX]\n");
            } else {
                for (int i = 0; i < paramValues.length; i++)
                    sb.append("[").append(paramValues[i]).append("] ");
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Method to format all of the http headers in the request.
     */

    public static String debugGetAllHttpHdrs(HttpServletRequest req) {
        // Print all of the headers for this request

        StringBuffer sb = new StringBuffer(512);
        String headerName;
        Enumeration headerNames = req.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            headerName = (String) headerNames.nextElement();
            sb.append(headerName).append("=");
            sb.append("[").append(req.getHeader(headerName)).append("]\n");

        }
        return sb.toString();
    }

    /**
     * Method to get the config area of the application.
     * 
     * @return config area where the config file for the BundleWebApp metadata is
     *         located
     */
    public static String getConfigurationArea() {

        // Config area is retrieved from system property.
        // The values are of the form: file:/<real path>, so
        // lob off the file:/ part. The system property is always
        // of the form file:/<real path> even on OSs that don't
        // use a forward slash.
        String configDirectory = System.getProperty("osgi.configuration.area");

        if (System.getProperty("os.name").indexOf("Windows") != -1)
            configDirectory = configDirectory.substring(((new String("file:/")).length()));
        else
            configDirectory = configDirectory.substring(((new String("file:")).length()));

        return configDirectory;
    }
}
