/*
 * Builds a deployable module from a bundle. The constructor looks up WEB-INF/web.xml under the
 * content location inside the bundle and runs it through DescriptorHandler into a
 * WebAppConfiguration. It then makes a bundle class loader and the BundleWebApp that the container
 * deploys. DescriptorHandler is a SAX handler that keeps a stack of open element names and the
 * text of the current element; leaf values are gathered in a map and applied when their enclosing
 * element ends. Servlet mappings, constraints, roles and role refs are handed to the configuration
 * only in endDocument, so the parse must run to the end.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.parser.ParserFactory;
import com.ibm.pvc.internal.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.internal.webcontainer.security.util.WebResourceCollection;
import com.ibm.ws.container.ErrorPage;
import com.ibm.ws.jsp.lite.JSPLiteExtProcessor;
import com.ibm.ws.webcontainer.exception.WebAppNotLoadedException;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.webapp.DeployedModule;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.Bundle;
import org.osgi.service.webapplication.WebApplication;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A bundle's web application ready to deploy: its configuration read from WEB-INF/web.xml under the content
 * location (none means an application with no servlets), classes loaded through the bundle.
 */
public class BundleDeployedModule extends DeployedModule {

    private WebApplication webApplication;
    private String contextRoot;
    private WebAppConfiguration config;
    private ClassLoader classLoader;
    private BundleWebApp webApp;

    public BundleDeployedModule(WebContainerActivator activator, WebApplication webApplication, Bundle bundle,
            String contextRoot, String contentLocation, SAXParserFactory parserFactory) throws WebAppNotLoadedException {
        this.webApplication = webApplication;
        this.contextRoot = contextRoot;
        // The configuration id joins the bundle's symbolic name and the context root: bundle "app"
        // at "/shop" gives "app/shop".
        config = new WebAppConfiguration(bundle.getSymbolicName() + contextRoot);
        config.setContextRoot(contextRoot);
        // A null content location reads "/WEB-INF/web.xml" at the bundle root, and "web" reads
        // "web/WEB-INF/web.xml". When there is no entry, the configuration keeps only its id and
        // context root.
        URL webXml = bundle.getEntry((contentLocation == null ? "" : contentLocation) + "/WEB-INF/web.xml");
        if (webXml != null) {
            try {
                InputStream in = webXml.openStream();
                try {
                    ParserFactory.parseDocument(ParserFactory.newSAXParser(false, false, parserFactory), in, new DescriptorHandler(config));
                } finally {
                    // The stream is closed even when parsing throws.
                    in.close();
                }
            } catch (Exception e) {
                // Any failure, whether I/O, a parse error or a bad number in the descriptor,
                // aborts the module as not loaded for this context root.
                throw new WebAppNotLoadedException(contextRoot, e);
            }
        }
        classLoader = new BundleWebAppClassLoader(bundle);
        webApp = new BundleWebApp(activator, config, null, WebContainer.getWebContainer(), bundle, contentLocation);
    }

    public com.ibm.ws.webcontainer.webapp.WebApp getWebApp() {
        return webApp;
    }

    public com.ibm.ws.webcontainer.webapp.WebAppConfiguration getWebAppConfig() {
        return config;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public WebApplication getWebApplication() {
        return webApplication;
    }

    /**
     * Reads a web.xml (servlet 2.3 DTD or 2.4 schema) into the configuration: context parameters, servlets (a
     * jsp-file servlet runs the JSP's precompiled class), mappings, welcome files, error pages, MIME mappings,
     * security constraints, login config, roles and role refs.
     */
    static class DescriptorHandler extends DefaultHandler {

        private WebAppConfiguration config;
        /**
         * Stack of the local names of the open elements; parent() reads the one below the top.
         */
        private LinkedList elements = new LinkedList();
        /**
         * Character data of the current element, cleared at every start and end tag, so a
         * container element ends with only the text after its last child.
         */
        private StringBuffer text = new StringBuffer();
        /**
         * Trimmed text of leaf elements, keyed by element name, read when the enclosing servlet,
         * param, mapping or page ends.
         */
        private Map values = new HashMap();
        private Map initParams;
        private List servletRoleRefs;
        /**
         * Pairs of servlet name and URL pattern, kept until endDocument.
         */
        private List mappings = new ArrayList();
        private List urlPatterns;
        private SecurityRoleRef roleRef;
        private SecurityRole role;
        private SecurityConstraints constraint;
        private List collections;
        private AuthConstraint authConstraint;
        private DataConstraint dataConstraint;
        private LoginConfig loginConfig;
        private List constraints = new ArrayList();
        private List roles = new ArrayList();
        private List roleRefs = new ArrayList();
        /**
         * One counter numbers role refs, constraints, data constraints and collections alike: in
         * the first security-constraint the constraint gets 1, its first collection 2 and its
         * user-data-constraint 3.
         */
        private int ids;

        DescriptorHandler(WebAppConfiguration config) {
            this.config = config;
        }

        private static String localName(String qName) {
            // Drops a namespace prefix: "j2ee:servlet" gives "servlet", and a name without a colon
            // is returned whole because indexOf gives -1.
            return qName.substring(qName.indexOf(':') + 1);
        }

        private String parent() {
            // Called in endElement before the pop, so the top is the closing element and the one
            // below it is its parent; the root has no parent and gets "".
            return elements.size() > 1 ? (String) elements.get(elements.size() - 2) : "";
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            String name = localName(qName);
            elements.add(name);
            text.setLength(0);
            if (name.equals("servlet")) {
                // A new servlet starts from empty values, so the previous servlet's jsp-file or
                // load-on-startup cannot carry over.
                values.clear();
                initParams = new HashMap();
                servletRoleRefs = new ArrayList();
            } else if (name.equals("servlet-mapping") || name.equals("web-resource-collection")) {
                values.clear();
                urlPatterns = new ArrayList();
            } else if (name.equals("context-param") || name.equals("init-param") || name.equals("error-page")
                    || name.equals("mime-mapping")) {
                // Only these keys are dropped, not the whole map. An init-param inside a servlet
                // therefore keeps the servlet-name and servlet-class already read, while a param
                // or page missing one of these keys gets null rather than the previous one's
                // value.
                values.remove("param-name");
                values.remove("param-value");
                values.remove("error-code");
                values.remove("location");
            } else if (name.equals("security-role-ref")) {
                roleRef = new SecurityRoleRef("SecurityRoleRef" + (++ids));
            } else if (name.equals("security-role")) {
                role = new SecurityRole();
            } else if (name.equals("security-constraint")) {
                constraint = new SecurityConstraints("SecurityConstraint" + (++ids));
                collections = new ArrayList();
            } else if (name.equals("auth-constraint")) {
                authConstraint = new AuthConstraint();
            } else if (name.equals("user-data-constraint")) {
                dataConstraint = new DataConstraint("UserDataConstraint" + (++ids));
            } else if (name.equals("login-config")) {
                loginConfig = new LoginConfig();
            }
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) {
            String name = localName(qName);
            String parent = parent();
            // The value is taken before the pop and then cleared, so the parent's text restarts
            // after this child.
            String value = text.toString().trim();
            text.setLength(0);
            elements.removeLast();
            if (name.equals("url-pattern")) {
                // Goes to the list opened by the enclosing servlet-mapping or
                // web-resource-collection.
                urlPatterns.add(value);
            } else if (name.equals("role-name")) {
                if (parent.equals("auth-constraint")) {
                    authConstraint.addRoleName(value);
                } else if (parent.equals("security-role")) {
                    role.setRoleName(value);
                } else if (parent.equals("security-role-ref")) {
                    roleRef.setRoleName(value);
                }
            } else if (name.equals("role-link")) {
                roleRef.setRoleLink(value);
            } else if (name.equals("display-name") && parent.equals("web-app")) {
                config.setDisplayName(value);
            } else if (name.equals("welcome-file")) {
                config.getWelcomeFileList().add(value);
            } else if (name.equals("transport-guarantee")) {
                dataConstraint.setTransportGuarantee(value);
            } else if (name.equals("auth-method")) {
                loginConfig.setAuthMethod(value);
            } else if (name.equals("realm-name")) {
                loginConfig.setRealmName(value);
            } else if (name.equals("form-login-page")) {
                loginConfig.setFormLoginPage(value);
            } else if (name.equals("form-error-page")) {
                loginConfig.setFormErrorPage(value);
            } else if (name.equals("context-param")) {
                config.getContextParams().put(values.get("param-name"), values.get("param-value"));
            } else if (name.equals("init-param")) {
                initParams.put(values.get("param-name"), values.get("param-value"));
            } else if (name.equals("security-role-ref")) {
                servletRoleRefs.add(roleRef);
            } else if (name.equals("servlet")) {
                endServlet();
            } else if (name.equals("servlet-mapping")) {
                for (int i = 0; i < urlPatterns.size(); i++) {
                    // One pair per pattern: servlet "Hello" with patterns "/a" and "/b" gives two
                    // mappings.
                    mappings.add(new String[] { (String) values.get("servlet-name"), (String) urlPatterns.get(i) });
                }
            } else if (name.equals("error-page")) {
                // Only pages keyed by an error code are recorded, and the code must parse as an
                // integer.
                if (values.get("error-code") != null) {
                    config.getCodeErrorPages().put(Integer.valueOf((String) values.get("error-code")), new ErrorPage((String) values.get("location")));
                }
            } else if (name.equals("mime-mapping")) {
                config.addMimeMapping((String) values.get("extension"), (String) values.get("mime-type"));
            } else if (name.equals("web-resource-collection")) {
                WebResourceCollection collection = new WebResourceCollection("WebResourceCollection" + (++ids));
                collection.setUrlPatterns(urlPatterns);
                collections.add(collection);
            } else if (name.equals("auth-constraint")) {
                constraint.setAuthConstraint(authConstraint);
            } else if (name.equals("user-data-constraint")) {
                constraint.setDataConstraint(dataConstraint);
            } else if (name.equals("security-constraint")) {
                constraint.setResourceCollection(collections);
                constraints.add(constraint);
            } else if (name.equals("login-config")) {
                config.setLoginConfig(loginConfig);
            } else if (name.equals("security-role")) {
                roles.add(role);
            } else {
                // Every other element, including leaves such as servlet-name, param-value or
                // extension, is stored by name for its enclosing element.
                values.put(name, value);
            }
        }

        private void endServlet() {
            String servletName = (String) values.get("servlet-name");
            ServletConfig servlet = new ServletConfig(servletName);
            servlet.setDisplayName((String) values.get("display-name"));
            String jspFile = (String) values.get("jsp-file");
            if (jspFile != null) {
                servlet.setIsJsp(Boolean.TRUE);
                servlet.setFileName(jspFile);
                // A jsp-file without a leading slash gets one before its class name is derived:
                // "index.jsp" becomes "/index.jsp".
                servlet.setClassName(JSPLiteExtProcessor.getJspClassName(jspFile.startsWith("/") ? jspFile : "/" + jspFile));
            } else {
                servlet.setClassName((String) values.get("servlet-class"));
            }
            String loadOnStartup = (String) values.get("load-on-startup");
            if (loadOnStartup != null) {
                // An empty load-on-startup counts as 0 and "5" gives 5; when the element is
                // missing, nothing is set.
                servlet.setLoadOnStartup(loadOnStartup.length() == 0 ? 0 : Integer.parseInt(loadOnStartup));
            }
            servlet.setInitParams(initParams);
            config.addServletInfo(servlet);
            // Role refs gathered inside this servlet are tagged with its name and moved to the
            // document-wide list.
            for (int i = 0; i < servletRoleRefs.size(); i++) {
                ((SecurityRoleRef) servletRoleRefs.get(i)).setServletName(servletName);
                roleRefs.add(servletRoleRefs.get(i));
            }
        }

        public void endDocument() {
            for (int i = 0; i < mappings.size(); i++) {
                String[] mapping = (String[]) mappings.get(i);
                // Mappings are applied only now, when all servlets are known, so a mapping may
                // come before its servlet in the file; a mapping that names no declared servlet is
                // dropped.
                if (config.getServletInfo(mapping[0]) != null) {
                    config.addServletMapping(mapping[0], mapping[1]);
                }
            }
            // Constraints, roles and role refs reach the configuration only here, after the whole
            // document has been read.
            config.setSecurityConstraint(constraints, false);
            config.setSecurityRoles(roles);
            config.setSecurityRoleRefList(roleRefs);
        }

        /**
         * The descriptor's DTD or schema is not read: nothing is fetched from outside.
         */
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
