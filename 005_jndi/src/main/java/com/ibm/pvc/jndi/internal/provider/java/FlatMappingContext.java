package com.ibm.pvc.jndi.internal.provider.java;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

import org.eclipse.osgi.util.NLS;

/**
 * The FlatMappingContext class is an internal class that provides an
 * implementation for the javax.naming.Context interface, and represents a naming
 * context that is used to store JNDI objects.  It provides the ability to create
 * subcontexts that appear to be hierarchical but actually exist in a flat name
 * space. Internally, the FlatMappingContext objects are stored in a Hashtable keyed
 * by the full JNDI name, which is the same name that is seen by users.<p>
 *
 *
*/
public class FlatMappingContext implements javax.naming.Context
{
    /**
     * The static Hashtable that stores the contents of the JNDI name space.
     * Key is String - full JNDI name
     * Value is Object - could be Context, Object, or Reference object
     */
    private static Hashtable _contents;

    /**
     * Environment passed to the constructor
     */
    private Hashtable _env;

    /**
     * Name of this context
     */
    private String _name;

    public FlatMappingContext(Hashtable env, String name)
    {
        // A root context, named "/", must be constructed before any other, since only the root
        // creates the static table that every context shares.
        if (_contents == null && name.equals("/"))
        {
            _contents = new Hashtable();
        }

        _env = env;
        _name = name;
        // _parser is static, so each construction replaces the parser that all contexts use.
        _parser = new NameParser();
    }

    /**
     * Used to provide synchronization between multiple threads that are doing
     * lookups on the same entry.  It is shared by all FlatMappingContext instances.
     */
    private static Object lazyLookupSyncObject = new Object();

    /**
     * Retrieves the named object.
     * Specified by name parameter of type javax.naming.Name.
     */
    public Object lookup(final Name name) throws NamingException
    {
        // Unbound names and stored References both go through the object factory. The result
        // replaces the Reference in the table, so the factory runs only on the first successful
        // lookup of a name.
        _logger.entering(CLASS, "lookup");

        String resolvedName = this.resolve(name);
        _logger.logp(Level.FINE, CLASS, "lookup", "resolved name is " + resolvedName);

        Object obj = _contents.get(resolvedName);

        // - if obj is a reference, do declarative processing
        if (obj == null || (obj instanceof Reference))
        {
            if (obj == null && _logger.isLoggable(Level.INFO))
                    _logger.logp(Level.INFO, CLASS, "lookup",
                                 Messages.CWPJP0008I, resolvedName);

            // The lock is shared by all context instances, so it serializes lazy lookups made
            // through any context object.
            synchronized (lazyLookupSyncObject) {

	            // check again, in case another thread did lazy lookup
	            obj = _contents.get(resolvedName);
	            if (obj == null || (obj instanceof Reference))
	            {
	                // get the object and bind it
	                Hashtable attributes = new Hashtable();
	                // ObjectFactoryBuilderImpl reads this "Name" entry to find a declarative
	                // binding when obj is null. It carries the resolved full name, e.g. "a/b/c",
	                // not the name as passed.
	                attributes.put("Name", resolvedName);
	
	                try
	                {
	                	// obj is null for a name that was never bound, or the stored Reference
	                	// otherwise. The unresolved name goes here, while the resolved one travels
	                	// in attributes.
	                	obj = NamingManager.getObjectInstance(obj, name, null, attributes);
	                }
	                catch (NamingException e)
	                {
	                    _logger.logp(Level.WARNING, CLASS, "lookup",
	                                 NLS.bind(Messages.CWPJP0016W, resolvedName), e);
	                    // A NamingException from the factory is rethrown unchanged after logging.
	                    throw e;
	                }
	                catch (Throwable e)
	                {
	                    _logger.logp(Level.WARNING, CLASS, "lookup",
	                                 NLS.bind(Messages.CWPJP0016W, resolvedName), e);
	
	                    // if a non-NamingException occurs, convert it to a NamingException
	                    NamingException e1 = new NamingException();
	                    // The original throwable stays reachable through getRootCause.
	                    e1.setRootCause(e);
	                    _logger.throwing(CLASS, "lookup", e1);
	                    throw e1;
	                }
	
	                // If the object was still not found, throw exception
	                if (obj == null)
	                {
	                    if (_logger.isLoggable(Level.INFO))
	                        _logger.logp(Level.INFO, CLASS, "lookup",
	                                     Messages.CWPJP0017I, resolvedName);
	                    // A null from the factory means neither a declaration nor a factory could
	                    // supply the object.
	                    NamingException e = new NameNotFoundException(resolvedName);
	                    throw e;
	                }
	
	                _logger.logp(Level.FINE, CLASS, "lookup", "declarative lookup located" + resolvedName + ", adding to JNDI cache");
	                // This overwrites the Reference, so later lookups return the object from the
	                // first get, without taking the lock.
	                _contents.put(resolvedName, obj);
	            }
        	}
        }
        _logger.exiting(CLASS, "lookup");
        return obj;
    }

    /**
     * Retrieves the named object.
     * Specified by name parameter of type java.lang.String.
     */
    public Object lookup(String name) throws NamingException
    {
        // The String forms parse with the shared parser and delegate, so all overloads resolve
        // names the same way.
        return lookup(_parser.parse(name));
    }

    /**
     * Method to lookup the JNDI context that will contain the desired part - if
     * the desired path does not begin with a known context, create it.  For example,
     * if the desired part is "a/b/c/d", we want to make sure that "a/b/c" is a
     * valid context.  If "a", "a/b" or "a/b/c" is not already a context, create it.
     */
    private void lookupContextAndCreate(Name part) throws NamingException
    {
        // Creates only the intermediate contexts. For a/b/c/d it checks a, a/b and a/b/c, never
        // the last component, which the caller binds itself.
        _logger.entering(CLASS, "lookupContextAndCreate");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        part = _parser.parse(this.resolve(part));
        int size = part.size();
        
        // Stops at size-1 so the leaf is left alone. A one-component name creates nothing.
        for (int i = 0; i < size-1; i++)
        {
            Object obj = null;
            String newContext = part.get(i);
            String parentContext = part.getPrefix(i).toString();
            // The prefix is empty for i == 0, so the first path is the bare component without a
            // leading slash, matching how top-level keys are stored.
            String partialPath = i == 0 ? parentContext + newContext : parentContext + "/" + newContext;
            try
            {
                // check to see if the last part exists and is a Context
                obj = (javax.naming.Context) _contents.get(partialPath);
            }
            catch (java.lang.ClassCastException e) // if the last part exists, but is not a Context
            {
                // A non-context object at an intermediate path stops the operation. The exception
                // reports the conflicting path and object.
                _logger.logp(Level.FINE, CLASS, "lookupContextAndCreate",
                             "part," + partialPath + " already exists in JNDI, throwing NameAlreadyBoundException");
                NameAlreadyBoundException e1 = new NameAlreadyBoundException();
                e1.setResolvedName(_parser.parse(partialPath));
                e1.setResolvedObj(_contents.get(partialPath));
                _logger.throwing(CLASS, "lookupContextAndCreate", e1);
                throw e1;
            }
            if (obj == null) // if the last part is not bound, create a subcontext
                _contents.put(partialPath, new FlatMappingContext(_env, partialPath));
        }
        _logger.exiting(CLASS, "lookupContextAndCreate");
    }


    /**
     * Binds a name to an object.
     * Missing intermediate contexts are created.
     */
    public void bind(Name name, Object obj) throws javax.naming.NamingException
    {
        // The existence check runs before any intermediate context is created, so a duplicate name
        // fails without adding contexts.
        _logger.entering(CLASS, "bind");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        String resolvedName = this.resolve(name);
        _logger.logp(Level.FINE, CLASS, "bind", "resolvedName = ", resolvedName);

        // 1. if the name arg is already bound, throw NameAlreadyBoundException
        if (_contents.get(resolvedName) != null)
        {
            _logger.logp(Level.WARNING, CLASS, "bind",
                         Messages.CWPJP0013W, resolvedName);
            NameAlreadyBoundException e = new NameAlreadyBoundException();
            e.setResolvedName(_parser.parse(resolvedName));
            e.setResolvedObj(_contents.get(resolvedName));
            _logger.throwing(CLASS, "bind", e);
            throw e;
        }

        // 2. Verify that the last context exists -- if not, create it
        lookupContextAndCreate(name);

        // 3. Check to see if the object to be bound (obj) is a Referenceable instance
        if (obj instanceof Referenceable)
        {
            _logger.logp(Level.FINE, CLASS, "bind", resolvedName + " object is instance of Referenceable");
            // A Referenceable is stored as its Reference, so a later lookup rebuilds the object
            // through the object factory.
            Reference objref = ((Referenceable)obj).getReference();

            // 4. put it into the hashtable - map context name to Reference object
            if (objref == null)
            {
                _logger.logp(Level.SEVERE, CLASS, "bind", Messages.CWPJP0009E);
                NamingException e = new NamingException("Referenceable object could not be converted to Reference object.");
                _logger.throwing(CLASS, "bind", e);
                throw e;
            }
            else
            {
                _logger.logp(Level.FINE, CLASS, "bind", "Storing " + resolvedName + " object in JNDI cache");
                _contents.put(resolvedName, objref);
            }
        }
        else // 5. put it into the hashtable - map context name to Object
        {
            _logger.logp(Level.FINE, CLASS, "bind", "Storing " + resolvedName + " object in JNDI cache");
            // Hashtable rejects null values, so a null obj throws NullPointerException here.
            _contents.put(resolvedName, obj);
        }
        _logger.exiting(CLASS, "bind");
    }

    /**
     * Binds a name to an object.
     * Missing intermediate contexts are created.
     */
    public void bind(String name, Object obj) throws javax.naming.NamingException
    {
        bind(_parser.parse(name), obj);
    }

    /**
     * Binds a name to an object, overwriting any existing binding.
     * Missing intermediate contexts are created.
     */
    public void rebind(Name name, Object obj) throws javax.naming.NamingException
    {
        // Unlike bind, there is no existence check, so any entry already stored at the name is
        // replaced.
        _logger.entering(CLASS, "rebind");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        String resolvedName = this.resolve(name);
        _logger.logp(Level.FINE, CLASS, "rebind", "resolved name is " + resolvedName);

        // 1. Verify that the last part exists, and if not, create it
        lookupContextAndCreate(name);

        // 2. Check to see if the object to be bound (obj) is a Referenceable instance
        if (obj instanceof Referenceable)
        {
            Reference objref = ((Referenceable)obj).getReference();

            // 3. put it into the hashtable - map context name to Reference object
            if (objref == null)
            {
                _logger.logp(Level.SEVERE, CLASS, "rebind", Messages.CWPJP0009E);
                NamingException e = new NamingException("Referenceable object could not be converted to Reference object.");
                _logger.throwing(CLASS, "rebind", e);
                throw e;
            }
            else
            {
                _logger.logp(Level.FINE, CLASS, "rebind", "Storing " + resolvedName + " object in JNDI cache");
                _contents.put(resolvedName, objref);
            }
        }
        else // 4. put it into the hashtable - map context name to Object
        {
            _logger.logp(Level.FINE, CLASS, "rebind", "Storing " + resolvedName + " object in JNDI cache");
            _contents.put(resolvedName, obj);
        }
        _logger.exiting(CLASS, "rebind");
    }

    /**
     * Binds a name to an object, overwriting any existing binding.
     * Missing intermediate contexts are created.
     */
    public void rebind(String name, Object obj) throws javax.naming.NamingException
    {
        rebind(_parser.parse(name), obj);
    }

    /**
     * Unbinds the named object.
     */
    public void unbind(Name name) throws javax.naming.NamingException
    {
        // Only non-context entries can be unbound. Contexts go through destroySubcontext, which
        // also requires them to be empty.
        _logger.entering(CLASS, "unbind");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        String resolvedName = this.resolve(name);
        _logger.logp(Level.FINE, CLASS, "unbind", "resolved name is " + resolvedName);

        Object ret = _contents.get(resolvedName);

        if (ret != null)
        {
            // check if the object is a context - if so, throw exception that
            // prevents unbinding of contexts
            if (ret instanceof javax.naming.Context)
            {
                _logger.logp(Level.WARNING, CLASS, "unbind",
                             Messages.CWPJP0010W, resolvedName);
                NamingException e = new NamingException("Cannot unbind " + resolvedName + " as an object because it is a JNDI context.");
                _logger.throwing(CLASS, "unbind", e);
                throw e;
            }
            else
            {
                _logger.logp(Level.FINE, CLASS, "unbind", "Removing " + resolvedName + " object from JNDI cache");
                _contents.remove(resolvedName);
            }
        }
        else
        {
            if (_logger.isLoggable(Level.INFO))
                _logger.logp(Level.INFO, CLASS, "unbind",
                             Messages.CWPJP0011I, resolvedName);
            // Unbinding a name that is not bound is an error, not a no-op.
            NameNotFoundException e = new NameNotFoundException(resolvedName);
            _logger.throwing(CLASS, "unbind", e);
            throw e;
        }
        _logger.exiting(CLASS, "unbind");
    }

    /**
     * Unbinds the named object.
     */
    public void unbind(String name) throws javax.naming.NamingException
    {
        unbind(_parser.parse(name));
    }

    /**
     * Binds a new name to the object bound to an old name, and unbinds the old name.
     */
    public void rename(Name oldName, Name newName) throws javax.naming.NamingException
    {
        _logger.entering(CLASS, "rename");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        String resolvedOldName = this.resolve(oldName);
        Object obj = _contents.get(resolvedOldName);

        if (obj == null)
        {
            if (_logger.isLoggable(Level.INFO))
                _logger.logp(Level.INFO, CLASS, "rename",
                             Messages.CWPJP0012I, resolvedOldName);
            NameNotFoundException e = new NameNotFoundException();
            e.setResolvedName(_parser.parse(resolvedOldName));
            _logger.throwing(CLASS, "rename", e);
            throw e;
        }
        else
        {
            String resolvedNewName = this.resolve(newName);
            if (_contents.get(resolvedNewName) != null)
            {
                _logger.logp(Level.WARNING, CLASS, "rename",
                             Messages.CWPJP0013W, resolvedNewName);
                NameAlreadyBoundException e = new NameAlreadyBoundException();
                e.setResolvedName(_parser.parse(resolvedNewName));
                _logger.throwing(CLASS, "rename", e);
                throw e;
            }

            // Verify that the last part exists, and if not, create it
            lookupContextAndCreate(newName);

            _contents.remove(resolvedOldName);
            _logger.logp(Level.FINE, CLASS, "rename", "Storing " + resolvedNewName + " object in JNDI cache");
            // The object is stored as it was found, so a Reference stays unresolved under the new
            // name.
            _contents.put(resolvedNewName, obj);
        }
        _logger.exiting(CLASS, "rename");
    }

    /**
     * Binds a new name to the object bound to an old name, and unbinds the old name.
     */
    public void rename(String oldName, String newName) throws javax.naming.NamingException
    {
        rename(_parser.parse(oldName), _parser.parse(newName));
    }

    /**
     * Enumerates the names bound in the named context.
     * The contents of any subcontexts are not included.
     * Specified by name parameter of type javax.naming.Name.
     *
     */
    public NamingEnumeration list(Name name) throws NamingException
    {
        // An entry is listed when its parent path equals the resolved name, so only direct
        // children appear. Listing "a" yields "a/b" but not "a/b/c", and the empty name lists
        // top-level keys, whose parent path is "".
        String resolvedName = this.resolve(name);

        Vector result = new Vector();

        for (Enumeration e = _contents.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();

            if (resolvePath(key).equals(resolvedName))
            {
                // Full keys are returned, not names relative to the listed context.
                result.add(new NameClassPair(key, _contents.get(key).getClass().getName()));
            }
        }

        // The Vector is a snapshot, so later binds and unbinds do not affect the enumeration.
        // Order follows the Hashtable and is unspecified.
        return new FlatMappingNamingEnumeration(result.iterator(), false);
    }

    /**
     * Enumerates the names bound in the named context.
     * The contents of any subcontexts are not included.
     * Specified by name parameter of type java.lang.String.
     *
     */
    public NamingEnumeration list(String name) throws NamingException
    {
        return list(_parser.parse(name));
    }

    /**
     * Enumerates the names bound in the named context, along with the objects bound to them.
     * The contents of any subcontexts are not included.
     * Specified by name parameter of type javax.naming.Name.
     *
     */
    public NamingEnumeration listBindings(Name name) throws NamingException
    {
        String resolvedName = this.resolve(name);

        Hashtable result = new Hashtable();

        for (Enumeration e = _contents.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();

            if (resolvePath(key).equals(resolvedName))
            {
                // Values are returned as stored, so References never looked up still appear as
                // References.
                result.put(key, _contents.get(key));
            }
        }
        // true makes the enumeration wrap each entry in a Binding named by its full key.
        return new FlatMappingNamingEnumeration(result.entrySet().iterator(), true);
    }

    /**
     * Enumerates the names bound in the named context, along with the objects bound to them.
     * The contents of any subcontexts are not included.
     * Specified by name parameter of type java.lang.String.
     *
     */
    public NamingEnumeration listBindings(String name) throws NamingException
    {
        return listBindings(_parser.parse(name));
    }

    /**
     * Destroys the named context.  Removes the context from the name space;
     * a context that still has child entries is not removed.
     */
    public void destroySubcontext(Name name) throws NamingException
    {
        _logger.entering(CLASS, "destroySubcontext");

        // Resolve the name, which affixes the current name space path (if any) to
        // the full JNDI name to be used in the hashtable
        String resolvedName = this.resolve(name);
        // A missing name gives a plain NamingException, not NameNotFoundException.
        Object obj = _contents.get(resolvedName);

        if (obj == null)
        {
            NamingException e = new NamingException("Context " + resolvedName + " not found");
            _logger.throwing(CLASS, "destroySubcontext", e);
            throw e;
        }
        else if (!(obj instanceof javax.naming.Context))
        {
            NotContextException e = new NotContextException(resolvedName);
            _logger.throwing(CLASS, "destroySubcontext", e);
            throw e;
        }
        else
        {
            // To detect whether the context to be deleted is not empty, check if there
            // are any keys whose parent path is this resolvedName.  If so, throw a
            // ContextNotEmptyException
            Enumeration keys = _contents.keys();

            // The context counts as empty only when no key has resolvedName as its parent path.
            // For example, "a/b" is blocked by "a/b/c".
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (resolvePath(key).equals(resolvedName))
                {
                    ContextNotEmptyException e = new ContextNotEmptyException();
                    e.setResolvedName(_parser.parse(resolvedName));
                    _logger.throwing(CLASS, "destroySubcontext", e);
                    throw e;
                }
            }
            // Only the context's own key is removed, since no children exist at this point.
            _contents.remove(resolvedName);
        }
        _logger.exiting(CLASS, "destroySubcontext");
    }

    /**
     * Destroys the named context.  Removes the context from the name space;
     * a context that still has child entries is not removed.
     */
    public void destroySubcontext(String name) throws NamingException
    {
        destroySubcontext(_parser.parse(name));
    }

    /**
     * Creates and binds a new context into JNDI.
     * Creates a new context with the given name and returns the javax.naming.Context object.
     */
    public javax.naming.Context createSubcontext(Name name) throws NamingException
    {
        // The new context is stored under its full path and named by it, so its own resolve
        // prefixes that path. For example, "x" inside "a/b" becomes "a/b/x".
        _logger.entering(CLASS, "createSubcontext");

        // resolve the name
        String resolvedName = this.resolve(name);

        // the context is stored under its full name in the flat namespace
        int index = resolvedName.lastIndexOf('/');
        String thisPath = resolvedName;
        if (index != -1)
        {
            resolvedName.substring(index);
        }

        // First check to see if the context name is already bound.  If so, throw
        // a NameAlreadyBoundException, per the JNDI specification
        Object boundObj = _contents.get(resolvedName);

        if (boundObj != null)
        {
            NameAlreadyBoundException e = new NameAlreadyBoundException();
            e.setResolvedName(_parser.parse(resolvedName));
            _logger.throwing(CLASS, "createSubcontext", e);
            throw e;
        }
        else
        {
            // The child gets this context's environment table itself, and it shares the static
            // contents table.
            boundObj = new FlatMappingContext(_env, thisPath);
            _logger.logp(Level.FINE, CLASS, "createSubcontext", "Storing " + thisPath + " in the JNDI cache");
            _contents.put(thisPath, boundObj);
        }
        _logger.exiting(CLASS, "createSubcontext");
        return (javax.naming.Context) boundObj;
    }

    /**
     * Creates and binds a new context into JNDI.
     * Creates a new context with the given name and returns the javax.naming.Context object.
     */
    public javax.naming.Context createSubcontext(String name) throws NamingException
    {
        return createSubcontext(_parser.parse(name));
    }

    /**
     * Convenience private method that returns the fully-qualified JNDI name from the
     * specified name parameter (that can be either multi-leveled or have a scheme
     * identifier string) with respect to the current namespace.  This allows the
     * FlatMappingNamespace to behave as a "hierarchical" namespace.<p>
     *
     * It strips off any scheme used - for example "java:" is stripped off java:/foo/bar,
     * together with the slashes that follow it.<p>
     *
     * @param name scheme:/path1/path2/.../pathn OR /path1/path2/.../pathn
     */
    private String resolve(Name name) throws javax.naming.NamingException
    {
        // Joins the components with '/' after stripping a scheme from the first one. In the root,
        // ["java:comp", "env"] becomes "comp/env".
        _logger.entering(CLASS, "resolve", name);

        // 1. See if the name is a url or it is a multi-name (list of strings)
        int size = name.size();

        // An empty name resolves to this context's own path, or "" in the root.
        if (size == 0)
            return _name.equalsIgnoreCase("/") ? "" : _name;

        String firstName = name.get(0);

        // 2. Strip off the scheme identifier
        int colon = firstName.indexOf(':');
        // Only a colon in the first component counts as a scheme. Colons in later components are
        // kept.
        if (colon != -1)
        {
            // point to the character after the colon
            int start = colon+1;

            // get the length of the string
            int length = firstName.length();

            // 2b. start at the current working point (start) and look for the next
            // non-slash ("/") character
            while(start < length && firstName.charAt(start) == '/')
            {
                start++;
            }

            // 3. At this point, the current working point (start) can either point
            // to the end of the string, or at some point with the string.  If "//"
            // exists, then the working point "start" points to the first non-slash
            // character
            if (start < length)
            {
                // the current working point is less than the length of the string
                // - get a substring from here to the end of the first component
                firstName = firstName.substring(start);
            }
            else
            {
                // the current working point is at or beyond the end of the
                // string, so reset the first name to ""
                firstName = "";
            }
        }

        // 4. Now the scheme string has been stripped from the first component
        // of the name, and the first component is now in firstName.  Set up a
        // StringBuffer to hold the remaining elements of the name
        StringBuffer buffer = new StringBuffer(firstName);

        // 5. Loop through the remaining elements, and append to the buffer, adding
        // a slash for each.  At this point, the name still has not been fully
        // qualified yet
        for (int i = 1; i < size; i ++)
        {
            String s = name.get(i);
            buffer.append('/').append(s);
        }

        // 6. Convert the fully qualified name to a String
        String addedPath = buffer.toString();

        // 7. Check an exceptional case where a trailing slash indicates a missing element
        if (addedPath.endsWith("/"))
        {
            // Only one trailing slash is removed. A last empty component, as in ["a", ""], gives
            // "a".
            addedPath = addedPath.substring(0, addedPath.length()-1);
        }

        // If not in the root namespace, then we need to prepend the current namespace
        // to the addedPath
        if (!_name.equalsIgnoreCase("/"))
        {
            // Prepends this context's full name, so name "c" in context "a/b" resolves to "a/b/c".
            StringBuffer sb = new StringBuffer(_name);
            sb.append('/');
            sb.append(addedPath);
            addedPath = sb.toString();
        }
        _logger.exiting(CLASS, "resolve", addedPath);
        return addedPath;
    }

    private String resolvePath(String input) throws NamingException
    {
        // Parent path of a full key: "a/b/c" gives "a/b", and a top-level key such as "a" gives
        // "", which is what the root resolves to.
        int index = input.lastIndexOf('/');
        if (index == -1)
            return "";
        else
            return input.substring(0, index);
    }

    /**
     * Retrieves the named object, following the link.
     */
    public Object lookupLink(Name name) throws NamingException
    {
        // Unwraps References and Referenceables by taking the content of address 0 until neither
        // remains. A String or Name found then is passed to lookup, not lookupLink, so only one
        // more hop is followed.
        Object obj = lookup(name);
        while(obj instanceof Reference || obj instanceof Referenceable)
        {
            if (obj instanceof Reference)
              obj = ((Reference)obj).get(0).getContent();
            else // instance is Referenceable
              obj = ((Referenceable)obj).getReference().get(0).getContent();
        }
        if (obj instanceof String)
            return lookup((String)obj);
        else
            if (obj instanceof Name)
               return lookup((Name)obj);
            else
               return obj;
    }

    /**
     * Retrieves the named object, following the link.
     */
    public Object lookupLink(String name) throws NamingException
    {
        return lookupLink(_parser.parse(name));
    }

    /**
     * Private static reference to NameParser
     */
    private static NameParser _parser;

    /**
     * Retrieves the parser associated with the named context.
     */
    public javax.naming.NameParser getNameParser(Name name) throws NamingException
    {
        // The name is ignored, because every context shares one parser.
        return _parser;
    }

    /**
     * Retrieves the parser associated with the named context.
     */
    public javax.naming.NameParser getNameParser(String name) throws NamingException
    {
        return _parser;
    }

    /**
     * Composes the name of this context with a name relative to this context.
     */
    public Name composeName(Name name, Name prefix) throws NamingException
    {
        if (name == null)
        {
            throw new NamingException("First name parameter is null");
        }
        if (prefix == null)
        {
            throw new NamingException("Second name parameter is null");
        }
        // The components of name are appended to a copy of prefix, so neither argument is changed.
        return ((Name) prefix.clone()).addAll(name);
    }

    /**
     * Composes the name of this context with a name relative to this context.
     */
    public String composeName(String name, String prefix) throws NamingException
    {
        if (name == null)
        {
            throw new NamingException("First name parameter is null");
        }
        if (prefix == null)
        {
            throw new NamingException("Second name parameter is null");
        }
        // Both strings are parsed, and the components of name follow those of prefix.
        Name result = _parser.parse(prefix);
        result = result.addAll(_parser.parse(name));
        return result.toString();
    }

    /**
     * Adds a new environment property to the environment of this context.
     */
    public Object addToEnvironment(String propName, Object propValue) throws javax.naming.NamingException
    {
        // _env is the same table handed to every subcontext created from this one, so changes here
        // are seen there too.
        return _env.put(propName, propValue);
    }

    /**
     * Removes an environment property from the environment of this context.
     */
    public Object removeFromEnvironment(String propName) throws javax.naming.NamingException
    {
        return _env.remove(propName);
    }

    /**
     * Retrieves the environment in effect for this context.
     */
    public Hashtable getEnvironment() throws javax.naming.NamingException
    {
        // The live table is returned, not a copy, so changes a caller makes affect this context.
        return _env;
    }

    /**
     * Closes this context.
     */
    public void close() throws javax.naming.NamingException
    {
        // we don't need to do anything here!
    }

    /**
     * Retrieves the full name of this context within its own namespace.
     */
    public String getNameInNamespace() throws javax.naming.NamingException
    {
        // The full resolved path, or "/" for the root.
        return _name;
    }

    /**
     * Implementation for NamingEnumeration for this class
     *
     *
    */
    private class FlatMappingNamingEnumeration implements NamingEnumeration
    {
        /**
         * Yields Map.Entry objects when useBindings is true and NameClassPair objects otherwise. The flag
         * must match what the iterator yields, or the cast in next fails.
         */
        private Iterator entryIterator;
        private boolean useBindings;
        FlatMappingNamingEnumeration(Iterator i, boolean b)
        {
            entryIterator = i;
            useBindings = b;
        }
        public Object next() throws NamingException
        {
            if (useBindings)
            {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                return new Binding((String)entry.getKey(), entry.getValue());
            }
            else
            {
                // Past the end, the iterator throws NoSuchElementException.
                return entryIterator.next();
            }
        }
        public boolean hasMore() throws NamingException
        {
            return entryIterator.hasNext();
        }
        public void close() throws NamingException
        {
        }
        public boolean hasMoreElements() throws java.util.NoSuchElementException
        {
            // Enumeration methods cannot throw the checked NamingException, so any failure is
            // reported as NoSuchElementException.
            try
            {
                return hasMore();
            }
            catch (Exception e)
            {
                throw new NoSuchElementException(e.getMessage());
            }
        }
        public Object nextElement() throws java.util.NoSuchElementException
        {
            try
            {
                return next();
            }
            catch (Exception e)
            {
                throw new NoSuchElementException(e.getMessage());
            }
        }
    }

    /**
     * Package name of this class
     */
    private static final String PKG = FlatMappingContext.class.getPackage().getName();
    /**
     * Class name of this class
     */
    private static final String CLASS = FlatMappingContext.class.getName();

    /**
     * Logger for this class
     */
    private static Logger _logger = Logger.getLogger(PKG);

}
