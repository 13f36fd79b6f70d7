/*
 * Extends the base HTTP request so that headers whose names start with "$ws" stay out of the
 * normal header set and go into a fixed 16-slot array, which marks the request as proxied. While
 * proxied, scheme, protocol, server name and server port come from those stored values. Further
 * getters expose the rest: client certificate, cipher suite, session id, and remote and local
 * addresses. start clears the slots and the cached flags. The secure flag and the server port are
 * parsed on first use and cached until the next start.
 */
package com.ibm.ws.webcontainer.http;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.util.Base64Coder;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class HttpRequest extends com.ibm.ws.http.HttpRequest
{
    private static TraceComponent tc;
    /**
     * Slot indices into privateHdrs; PRIVATE_HDR_COUNT sizes the array, and each index is paired
     * with a header name in the static map below.
     */
    private static final int PRIVATE_HDR_AUTH_TYPE= 0;
    private static final int PRIVATE_HDR_CLIENT_CERTIFICATE= 1;
    private static final int PRIVATE_HDR_CIPHER_SUITE= 2;
    private static final int PRIVATE_HDR_IS_SECURE= 3;
    private static final int PRIVATE_HDR_PROTOCOL= 4;
    private static final int PRIVATE_HDR_REMOTE_ADDR= 5;
    private static final int PRIVATE_HDR_REMOTE_HOST= 6;
    private static final int PRIVATE_HDR_REMOTE_USER= 7;
    private static final int PRIVATE_HDR_SCHEME= 8;
    private static final int PRIVATE_HDR_SESSION_ID= 9;
    private static final int PRIVATE_HDR_SERVER_NAME= 10;
    private static final int PRIVATE_HDR_SERVER_PORT= 11;
    private static final int PRIVATE_HDR_REMOTE_PORT= 12;
    private static final int PRIVATE_HDR_LOCAL_ADDR= 13;
    private static final int PRIVATE_HDR_LOCAL_HOST= 14;
    private static final int PRIVATE_HDR_LOCAL_PORT= 15;
    private static final int PRIVATE_HDR_COUNT= 16;
    /**
     * Maps an exact header name to its Integer slot.
     */
    private static final HashMap hdrName2Idx;
    private final String[] privateHdrs= new String[PRIVATE_HDR_COUNT];
    private static final String PRIVATE_HDR_PREFIX= "$ws";
    /**
     * Set by any header with the "$ws" prefix, including names the map does not know.
     */
    private boolean isProxied;
    /**
     * isSecureSet and isServerPortSet record whether the cached isSecure and serverPort values are
     * filled in for the current request.
     */
    private boolean isSecureSet;
    private boolean isSecure;
    private boolean isServerPortSet;
    private int serverPort;

    public HttpRequest(HttpConnection c)
    {
        super(c);
    }

    /**
     * Clears the slots and caches so that no value from an earlier start is seen.
     */
    public void start()
    {
        isServerPortSet= isSecureSet= isProxied= false;
        for(int idx= 0; idx < PRIVATE_HDR_COUNT; idx++) {
            privateHdrs[idx]= null;
        }
        super.start();
    }

    protected void addHeader(String field, String value)
    {
        if(tc.isEntryEnabled()) {
            Tr.entry(tc, "addHeader", new Object[] { field, value });
        }
        // The prefix test is case-sensitive, so "$WSat" goes to the normal headers. A repeated
        // known header overwrites the earlier value, and an unknown "$ws" name is dropped with a
        // warning but still marks the request proxied.
        if(field.startsWith(PRIVATE_HDR_PREFIX)) {
            isProxied= true;
            Integer idx= (Integer)hdrName2Idx.get(field);
            if(idx != null) {
                privateHdrs[idx.intValue()]= value;
            } else {
                Tr.warning(tc, (new StringBuffer()).append("Unknown private header: ").append(field).toString());
            }
        } else {
            super.addHeader(field, value);
        }
        if(tc.isEntryEnabled()) {
            Tr.exit(tc, "addHeader");
        }
    }

    public boolean isProxied()
    {
        return isProxied;
    }

    /**
     * With no scheme header, the scheme follows the secure header: "$wsis: TRUE" gives "https",
     * and a missing or other value gives "http".
     */
    public String getScheme()
    {
        if(isProxied) {
            if(privateHdrs[PRIVATE_HDR_SCHEME] == null) {
                if(isProxiedSecure()) {
                    return "https";
                } else {
                    return "http";
                }
            } else {
                return privateHdrs[PRIVATE_HDR_SCHEME];
            }
        } else {
            return super.getScheme();
        }
    }

    /**
     * While proxied there is no fallback to the base class, so this returns null if the protocol
     * header was not sent.
     */
    public String getProtocol()
    {
        if(isProxied) {
            return privateHdrs[PRIVATE_HDR_PROTOCOL];
        } else {
            return super.getProtocol();
        }
    }

    public String getServerName()
    {
        if(isProxied && (privateHdrs[PRIVATE_HDR_SERVER_NAME] != null)) {
            return privateHdrs[PRIVATE_HDR_SERVER_NAME];
        } else {
            return super.getServerName();
        }
    }

    public int getServerPort()
    {
        if(isProxied) {
            return getProxiedServerPort();
        } else {
            return super.getServerPort();
        }
    }

    /**
     * Only a case-insensitive "true" counts as secure, so "yes" gives false. The result is cached
     * on the first call, so a later change to that slot is not seen until start.
     */
    public boolean isProxiedSecure()
    {
        if(!isSecureSet) {
            if((privateHdrs[PRIVATE_HDR_IS_SECURE] != null) && (privateHdrs[PRIVATE_HDR_IS_SECURE].equalsIgnoreCase("true"))) {
                isSecure= true;
            } else {
                isSecure= false;
            }
            isSecureSet= true;
        }
        return isSecure;
    }
    
    public String getProxiedAuthType()
    {
        return privateHdrs[PRIVATE_HDR_AUTH_TYPE];
    }

    /**
     * The header carries the certificate text without PEM boundary lines; armor adds them before
     * X.509 parsing. Any failure is logged and gives null, and success gives a one-element chain.
     */
    public X509Certificate[] getProxiedPeerCertificates()
    {
        if(tc.isEntryEnabled()) {
            Tr.entry(tc, "getProxiedClientCertificate");
        }
        X509Certificate chain[]= null;
        
        String clientCertificate = privateHdrs[PRIVATE_HDR_CLIENT_CERTIFICATE];
        if(clientCertificate != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream inStream = new ByteArrayInputStream(armor(clientCertificate).getBytes());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
                chain = convertCertToChain(cert);
            }
            catch(Exception exc) {
                FFDCFilter.processException(exc, "com.ibm.ws.webcontainer.http.HttpRequest.getProxiedPeerCertificates", "245", this);
                Tr.error(tc, "ERROR_RETRIEVING_CERTIFICATES", exc);
                chain= null;
            }
        }
        if(tc.isEntryEnabled()) {
            Tr.exit(tc, "getProxiedClientCertificate", chain);
        }
        return chain;
    }

    /**
     * Splits the text into lines of 76 characters between the BEGIN and END lines. Example: 200
     * characters give lines of 76, 76 and 48.
     */
    private String armor(String certText)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("-----BEGIN CERTIFICATE-----\r\n");
        final int aLineLength = 76;
        int begin = 0;
        while(begin < certText.length()) {
            int end = Math.min(begin+aLineLength, certText.length());
            sb.append(certText.substring(begin, end)+"\r\n");
            begin += aLineLength;
            }
        sb.append("-----END CERTIFICATE-----\r\n");
        return sb.toString();
    }

    private X509Certificate[] convertCertToChain(X509Certificate rootCert) throws Exception
    {
        X509Certificate chain[]= null;

        if(rootCert != null) {
            chain= new X509Certificate[1];
            chain[0]= rootCert;
        }
        return chain;
    }

    public String getProxiedCipherSuite()
    {
        return privateHdrs[PRIVATE_HDR_CIPHER_SUITE];
    }

    /**
     * Returns the base64-decoded bytes of the header, or null when it is absent; getBytes uses the
     * platform default charset.
     */
    public byte[] getProxiedSessionId()
    {
        if(privateHdrs[PRIVATE_HDR_SESSION_ID] == null) {
            return null;
        } else {
            return Base64Coder.base64Decode(privateHdrs[PRIVATE_HDR_SESSION_ID].getBytes());
        }
    }

    public String getProxiedRemoteAddr()
    {
        return privateHdrs[PRIVATE_HDR_REMOTE_ADDR];
    }

    /**
     * Falls back to the remote address when no host header was sent.
     */
    public String getProxiedRemoteHost()
    {
        if(privateHdrs[PRIVATE_HDR_REMOTE_HOST] != null) {
            return privateHdrs[PRIVATE_HDR_REMOTE_HOST];
        } else {
            return privateHdrs[PRIVATE_HDR_REMOTE_ADDR];
        }
    }

    /**
     * Returned as the raw header text, with no number parsing.
     */
    public String getProxiedRemotePort()
    {
        return privateHdrs[PRIVATE_HDR_REMOTE_PORT];
    }

    public String getProxiedLocalAddr()
    {
        return privateHdrs[PRIVATE_HDR_LOCAL_ADDR];
    }

    public String getProxiedLocalName()
    {
        return privateHdrs[PRIVATE_HDR_LOCAL_HOST];
    }

    public String getProxiedLocalPort()
    {
        return privateHdrs[PRIVATE_HDR_LOCAL_PORT];
    }

    public String getProxiedRemoteUser()
    {
        return privateHdrs[PRIVATE_HDR_REMOTE_USER];
    }

    /**
     * A missing header logs a warning and caches -1. Integer.parseInt throws NumberFormatException
     * for non-numeric text, which is not caught here, so isServerPortSet stays false and the next
     * call parses again.
     */
    public int getProxiedServerPort()
    {
        if(!isServerPortSet) {
            if(privateHdrs[PRIVATE_HDR_SERVER_PORT] == null) {
                Tr.warning(tc, "no private server port header");
                serverPort= -1;
            } else {
                serverPort= Integer.parseInt(privateHdrs[PRIVATE_HDR_SERVER_PORT]);
            }
            isServerPortSet= true;
        }
        return serverPort;
    }

    static Class targetClass;

    static  {
        // Resolves this class by name for trace registration; tc is assigned here and is read by
        // addHeader and the getters.
        Class c= targetClass;
        if(c == null) {
            try {
                c= Class.forName("com.ibm.ws.webcontainer.http.HttpRequest");
            }
            catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            targetClass= c;
        }
        tc= Tr.register(c.getName(), "Web Container", "com.ibm.pvc.webcontainer.resources.messages");
        // Each key is the "$ws" prefix plus two letters, so every key passes the prefix test in
        // addHeader.
        hdrName2Idx= new HashMap();
        hdrName2Idx.put("$wsat", new Integer(PRIVATE_HDR_AUTH_TYPE));
        hdrName2Idx.put("$wscc", new Integer(PRIVATE_HDR_CLIENT_CERTIFICATE));
        hdrName2Idx.put("$wscs", new Integer(PRIVATE_HDR_CIPHER_SUITE));
        hdrName2Idx.put("$wsis", new Integer(PRIVATE_HDR_IS_SECURE));
        hdrName2Idx.put("$wspr", new Integer(PRIVATE_HDR_PROTOCOL));
        hdrName2Idx.put("$wsra", new Integer(PRIVATE_HDR_REMOTE_ADDR));
        hdrName2Idx.put("$wsrh", new Integer(PRIVATE_HDR_REMOTE_HOST));
        hdrName2Idx.put("$wsru", new Integer(PRIVATE_HDR_REMOTE_USER));
        hdrName2Idx.put("$wssc", new Integer(PRIVATE_HDR_SCHEME));
        hdrName2Idx.put("$wssi", new Integer(PRIVATE_HDR_SESSION_ID));
        hdrName2Idx.put("$wssn", new Integer(PRIVATE_HDR_SERVER_NAME));
        hdrName2Idx.put("$wssp", new Integer(PRIVATE_HDR_SERVER_PORT));
        hdrName2Idx.put("$wsrp", new Integer(PRIVATE_HDR_REMOTE_PORT));
        hdrName2Idx.put("$wsla", new Integer(PRIVATE_HDR_LOCAL_ADDR));
        hdrName2Idx.put("$wslh", new Integer(PRIVATE_HDR_LOCAL_HOST));
        hdrName2Idx.put("$wslp", new Integer(PRIVATE_HDR_LOCAL_PORT));
    }
}
