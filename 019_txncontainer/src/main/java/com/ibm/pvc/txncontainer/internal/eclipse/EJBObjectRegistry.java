/*
 * Maps each JNDI name declared through the binding extension point to the namespace of the
 * extension that declared it, so callers can find which plugin supplies a name.
 */
package com.ibm.pvc.txncontainer.internal.eclipse;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IRegistryChangeListener;

public class EJBObjectRegistry extends AbstractExtRegistry
	implements IRegistryChangeListener {

    private final static String EXTENSION_NAMESPACE
            = "com.ibm.pvc.jndi.provider.java";

    private final static String EXTENSION_NAME
            = "binding";

    private final static String ELEMENT_NAME
            = "binding";

    private final static String ATTRIBUTE_JNDINAME
            = "jndi-name";

    private final static String JAVA_PREFIX
            = "java:";

    public EJBObjectRegistry() {
            super(EXTENSION_NAMESPACE, EXTENSION_NAME, ELEMENT_NAME);
    }

    /**
     * The name is tried as given and then with the java: prefix, so comp/env/ejb/Foo also matches
     * a binding declared as java:comp/env/ejb/Foo. Null means neither form is bound.
     */
    public synchronized String getPluginID(String jndiname) {
            String pluginID = null;
            init();
            pluginID = (String)registry.get(jndiname);
            if (pluginID == null) {
                    pluginID = (String)registry.get(JAVA_PREFIX.concat(jndiname));
            }
            return pluginID;
    }

    protected void addElement(IConfigurationElement element) {
            String jndiname = element.getAttribute(ATTRIBUTE_JNDINAME);
            String pluginID = element.getDeclaringExtension().getNamespace();
            // A second binding with the same jndi-name replaces the earlier entry.
            registry.put(jndiname, pluginID);
    }

    protected void removeElement(IConfigurationElement element) {
            String jndiname = element.getAttribute(ATTRIBUTE_JNDINAME);
            registry.remove(jndiname);
    }
}
