/*
 * Keeps an EMF model of the project's eejb_deploy.xml in step with the EJB jar model that
 * EJBNatureRuntime reads from ejb-jar.xml. The constructor and reload call parseResource. It marks
 * unsupported features on ejb-jar.xml, then diffs beans, CMP field rows and relationship link
 * tables by name so that the deploy model mirrors the jar, and it queues one event for each
 * change. notifyEvent drains that shared event queue on a new thread and hands each event to every
 * listener, including this model. save writes the resource, turns invalid or default field values
 * into markers through MarkerManager, and queues a SAVE event; modelChanged answers that event by
 * rewriting the JNDI binding extensions in plugin.xml. Validation reads the ejbJar field that
 * parseResource sets, so parsing must come first, which the constructor ensures.
 */
package com.ibm.pvc.tools.txn.edit;

import com.ibm.etools.ejb.CMPAttribute;
import com.ibm.etools.ejb.CMRField;
import com.ibm.etools.ejb.ContainerManagedEntity;
import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EJBRelation;
import com.ibm.etools.ejb.EJBRelationshipRole;
import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.ejb.Relationships;
import com.ibm.etools.ejb.ejbproject.EJBEditModel;
import com.ibm.etools.ejb.ejbproject.EJBNatureRuntime;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType;
import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot;
import com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbFactory;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;
import com.ibm.pvc.tools.txn.util.Trace;
import com.ibm.pvc.txncontainer.internal.util.EJBDeploymentDescriptorScanner;
import com.ibm.pvc.txncontainer.internal.util.UnsupportedEJBFeature;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.pde.core.plugin.IExtensions;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.internal.core.plugin.PluginElement;
import org.eclipse.pde.internal.core.plugin.PluginExtension;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;

/**
 * Registers itself as a listener, so every queued event also reaches its own modelChanged; only
 * the SAVE event there has an effect beyond tracing.
 */
public class EejbEditModel
  implements EejbEditModelListener
{

  /**
   * Set to null by dispose; most methods dereference it, so the model is unusable after dispose.
   */
  private IProject project;

  /**
   * Holds one DocumentRoot whose EejbDeployment element is the root of every getter below; reload
   * and getOrCreateResource may replace or reload it.
   */
  private Resource projectResource;

  private EejbPackage eejbPackage = EejbPackage.eINSTANCE;

  /**
   * Taken from eejbPackage in the constructor, before getOrCreateResource, which needs it to build
   * an empty document.
   */
  private EejbFactory eejbFactory;

  /**
   * Relative to the project; used for the resource location, the marker target and the existence
   * checks in validation and reload.
   */
  private String ejbDeployFilePath = "ejbModule/META-INF/eejb_deploy.xml";

  /**
   * Problem markers for unsupported EJB features are placed on this file by showError.
   */
  private String ejbJarFilePath = "ejbModule/META-INF/ejb-jar.xml";

  /**
   * Vector of listeners; notifyEvent copies it before each dispatch, and dispose sets it to null.
   */
  private Vector listeners;

  /**
   * Queue filled by every mutating step and drained by notifyEvent, which copies and clears it
   * while holding its lock.
   */
  private Vector events;

  /**
   * Passed both to Resource.save and to Resource.load in reload, so both use UTF-8.
   */
  Map saveOptions = null;

  private MarkerManager markerManager;

  /**
   * Replaced on every parseResource; validateBean reads it to see which interfaces a bean
   * declares.
   */
  private EJBJar ejbJar;

  /**
   * The order of steps matters: the factory is needed by getOrCreateResource, listeners and events
   * must exist before parseResource queues events and calls notifyEvent, and the constructor ends
   * with a full sync against the jar.
   */
  public EejbEditModel(IProject project)
  {

    // Must run before getOrCreateResource, which uses the factory when no deploy file exists yet.
    this.eejbFactory = eejbPackage.getEejbFactory();

    this.project = project;
    this.projectResource = getOrCreateResource(project);

    this.listeners = new Vector(2);
    // Without this self-registration, a SAVE event would not trigger generateExtensions.
    addListener(this);

    // Created before parseResource, because convertModel adds events to it during construction.
    this.events = new Vector(5);

    saveOptions = new HashMap();
    saveOptions.put("ENCODING", "UTF-8");

    // Markers for field values go on eejb_deploy.xml, even when the file does not exist yet.
    markerManager = new MarkerManager(project.getFile(ejbDeployFilePath));
    parseResource();
  }

  /**
   * Returns null when there is no resource or it has no contents; otherwise it casts the first
   * content object to DocumentRoot.
   */
  public EejbDeploymentType getEejbDeployment()
  {
    EejbDeploymentType eejbDeployment = null;
    if (projectResource != null)
    {
      EList list = projectResource.getContents();
      if (list.size() > 0)
      {
        DocumentRoot docRoot = (DocumentRoot) list.get(0);
        eejbDeployment = docRoot.getEejbDeployment();
      }
    }
    return eejbDeployment;
  }

  /**
   * Returns null, not an empty list, when the deploy root is missing; the session, BMP and CMP
   * getters below follow the same rule.
   */
  public List getAllBeans()
  {

    EejbDeploymentType type = getEejbDeployment();
    if (type == null)
      return null;
    return type.getEnterpriseBeans();

  }

  public List getBMPBeans()
  {

    EejbDeploymentType type = getEejbDeployment();
    if (type == null)
      return null;
    return type.getBmpEntity();

  }

  public List getCMPBeans()
  {
    EejbDeploymentType type = getEejbDeployment();
    if (type == null)
      return null;
    return type.getEntity();

  }

  /**
   * Never returns null: a missing or empty CMP list gives an empty list. Keeps entities whose
   * version ID is exactly 11; for IDs 11, 20 and 11 the result holds the first and third.
   */
  public List getCMP11Beans()
  {
    List list = getCMPBeans();
    List cmp11List = new ArrayList();
    if (list == null || list.isEmpty())
    {
      return cmp11List;
    }
    for (int i = 0; i < list.size(); i++)
    {
      EntityType _temp = (EntityType) list.get(i);
      if (_temp.getVersionID() == 11)
        cmp11List.add(_temp);
    }

    return cmp11List;
  }

  /**
   * Same filter as getCMP11Beans but for version ID 20; convertBeans sets these IDs from the jar
   * beans.
   */
  public List getCMP20Beans()
  {
    List list = getCMPBeans();
    List cmp20List = new ArrayList();
    if (list == null || list.isEmpty())
    {
      return cmp20List;
    }
    for (int i = 0; i < list.size(); i++)
    {
      EntityType _temp = (EntityType) list.get(i);
      if (_temp.getVersionID() == 20)
        cmp20List.add(_temp);
    }

    return cmp20List;
  }

  public List getSessionBeans()
  {
    EejbDeploymentType type = getEejbDeployment();
    if (type == null)
      return null;
    return type.getSsb();
  }

  public CmrType getCMR()
  {

    EejbDeploymentType type = getEejbDeployment();
    if (type == null)
      return null;
    return type.getCmr();
  }

  /**
   * Null when there is no CMR element, which convertRelationShips removes when the jar has no
   * relationships.
   */
  public List getLinkTables()
  {
    CmrType cmr = getCMR();
    if (cmr == null)
      return null;

    return cmr.getLinkTable();
  }

  public Resource getProjectResource()
  {
    return projectResource;
  }

  public IProject getProject()
  {
    return this.project;
  }

  /**
   * An existing file is loaded through the plugin's shared resource set. Otherwise a resource is
   * created in that set with an empty DocumentRoot and deployment element, and nothing is written
   * to disk until save.
   */
  private Resource getOrCreateResource(IProject project)
  {
    Resource resource = null;
    // Resolves the workspace file to its local file system location, because the EMF URI is built
    // from an absolute file path.
    File projectFile = project.getFile(ejbDeployFilePath).getLocation()
        .toFile();
    URI resourceURI = URI.createFileURI(projectFile.getAbsolutePath());
    if (projectFile.exists())
    {
      resource = TxnPlugin.getResourceSet().getResource(resourceURI, true);
    }
    else
    {
      resource = TxnPlugin.getResourceSet().createResource(resourceURI);
      DocumentRoot docRoot = eejbFactory.createDocumentRoot();
      EejbDeploymentType eejbDeploy = eejbFactory
          .createEejbDeploymentType();
      docRoot.setEejbDeployment(eejbDeploy);
      resource.getContents().add(docRoot);
    }
    return resource;
  }

  /**
   * Save failures are only printed, and then no save event is queued and no validation runs.
   */
  public void save()
  {
    // With no resource there is nothing to write; no event is queued and no validation runs.
    if (projectResource == null)
      return;
    try
    {

      this.projectResource.save(saveOptions);
      // Refreshes the workspace so that the file just written exists as a resource before markers
      // are placed on it.
      this.project.refreshLocal(IResource.DEPTH_INFINITE, null);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return;
    }
    catch (CoreException e)
    {
      e.printStackTrace();
      return;
    }

    // The SAVE event is queued before validation but is delivered only when notifyEvent runs, and
    // then on a separate thread where modelChanged calls generateExtensions.
    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.SAVE);
    events.add(event);

    validateEJBDeployXML();

    notifyEvent();
  }

  /**
   * Rebuilds all value markers on eejb_deploy.xml. It checks each bean's names, the JDBC settings
   * and column names of CMP entities, and then the CMR deployment package and link tables.
   */
  private void validateEJBDeployXML()
  {
    if (!getProject().getFile(ejbDeployFilePath).exists())
    {
      return;
    }

    // Clears old markers before the early return below, so a file with no beans left ends up with
    // no stale markers.
    markerManager.cleanUP();

    List beanTypeList = getAllBeans();
    if (beanTypeList == null || beanTypeList.isEmpty())
      return;

    EnterpriseBeanType bean = null;

    for (int i = 0; i < beanTypeList.size(); i++)
    {
      bean = (EnterpriseBeanType) beanTypeList.get(i);
      validateBean(bean);

      // Only container-managed entities have a JDBC bean and ejbivar rows, so only they get the
      // cast and the extra checks.
      if (bean.isContainerManagedEntity())
      {
        EntityType type = (EntityType) bean;
        validateJDBCBean(bean, type.getJdbcBean());
        validateEjbIvar(bean, type.getEjbivar());
      }
    }

    CmrType cmr = getCMR();
    if (cmr != null)
      validateCMR(cmr);
  }

  /**
   * Looks up the jar bean by ejb name to decide which generated names are required. Remote names
   * are checked only when a home interface is declared, local names only when a local home is
   * declared, and the deployment package always. Only ERROR results create markers here; a WARNING
   * for a default value is ignored for these fields.
   */
  private void validateBean(EnterpriseBeanType bean)
  {

    EnterpriseBean enterpriseBean = ejbJar.getEnterpriseBeanNamed(bean
        .getEjbName());

    if (!isEmpty(enterpriseBean.getHomeInterfaceName()))
    {
      IStatus status = validateString(bean.getDeployedBeanName());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addBeanMarker(bean, IMarkerType.DEPLOYED_BEAN_NAME, IMarker.SEVERITY_ERROR);

      status = validateString(bean.getDeployedHomeName());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addBeanMarker(bean, IMarkerType.DEPLOYED_HOME_NAME, IMarker.SEVERITY_ERROR);
    }
    if (!isEmpty(enterpriseBean.getLocalHomeInterfaceName()))
    {

      IStatus status = validateString(bean.getDeployedLocalObjectName());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addBeanMarker(bean, IMarkerType.DEPLOYED_LOCAL_OBJECT_NAME, IMarker.SEVERITY_ERROR);

      status = validateString(bean.getDeployedLocalHomeName());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addBeanMarker(bean, IMarkerType.DEPLOYED_LOCAL_HOME_NAME, IMarker.SEVERITY_ERROR);
    }

    IStatus status = validateString(bean.getDeploymentPackage());
    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addBeanMarker(bean, IMarkerType.DEPLOYMENT_PACKAGE, IMarker.SEVERITY_ERROR);

  }

  /**
   * Treats null and whitespace-only strings alike as empty.
   */
  private boolean isEmpty(String str)
  {
    if (str == null || str.trim().length() == 0)
      return true;
    return false;
  }

  /**
   * The two finder helper and the deployed class values must be valid Java type names. The
   * datasource and table names skip that check (isJava false), so they only need to be non-blank
   * and not equal to a default value. ERROR and WARNING results map to marker severities of the
   * same level.
   */
  private void validateJDBCBean(EnterpriseBeanType bean, JdbcBeanType jdbc)
  {

    IStatus status = validateString(jdbc.getAbstractFinderHelper(), true, false);
    if (status.getSeverity() == IStatus.ERROR)
    {
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_ABSTRACT_FINDER_HELPER, IMarker.SEVERITY_ERROR);
    }
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_ABSTRACT_FINDER_HELPER, IMarker.SEVERITY_WARNING);

    status = validateString(jdbc.getFinderHelper(), true, false);
    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_FINDER_IMPL, IMarker.SEVERITY_ERROR);
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_FINDER_IMPL, IMarker.SEVERITY_WARNING);

    status = validateString(jdbc.getDatasourceName(), false, false);
    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_DATASOURCE_NAME, IMarker.SEVERITY_ERROR);
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_DATASOURCE_NAME, IMarker.SEVERITY_WARNING);

    status = validateString(jdbc.getTableName(), false, false);
    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_TABLE_NAME, IMarker.SEVERITY_ERROR);
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_TABLE_NAME, IMarker.SEVERITY_WARNING);

    status = validateString(jdbc.getDeployedClass());

    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_DEPLOYED_CLASS, IMarker.SEVERITY_ERROR);
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addBeanMarker(bean, IMarkerType.JDBC_DEPLOYED_CLASS, IMarker.SEVERITY_WARNING);
  }

  /**
   * Each ejbivar row is expected to have at least one cmp-field, as addCMPAttribute creates it;
   * the marker is keyed by that first field's name. The column name must pass the Java type name
   * check.
   */
  private void validateEjbIvar(EnterpriseBeanType bean, List ejbIvarList)
  {
    for (Iterator i = ejbIvarList.iterator(); i.hasNext();)
    {
      EjbivarType ejbivar = (EjbivarType) i.next();
      CmpFieldType field = (CmpFieldType) ejbivar.getCmpField().get(0);
      String dbColumn = ejbivar.getDbColumnName();
      String fieldName = field.getFieldName();
      IStatus status = validateString(dbColumn);
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addCMPFieldsMarker(bean, fieldName,
            IMarker.SEVERITY_ERROR);
      else if (status.getSeverity() == IStatus.WARNING)
        markerManager.addCMPFieldsMarker(bean, fieldName,
            IMarker.SEVERITY_WARNING);
    }
  }

  /**
   * The CMR deployment package and each relationship ID are checked as Java type names, which
   * permits dots; for example "Order.Customer.customer" is accepted by that check. Each link
   * table's datasource name gets only the non-blank and default checks.
   */
  private void validateCMR(CmrType cmr)
  {
    IStatus status = validateString(cmr.getDeploymentPackage());
    if (status.getSeverity() == IStatus.ERROR)
      markerManager.addCMRMarker(cmr, IMarker.SEVERITY_ERROR);
    else if (status.getSeverity() == IStatus.WARNING)
      markerManager.addCMRMarker(cmr, IMarker.SEVERITY_WARNING);

    for (Iterator i = cmr.getLinkTable().iterator(); i.hasNext();)
    {
      LinkTableType type = (LinkTableType) i.next();
      String relationshipName = type.getRelationName();
      status = validateString(type.getRelationshipId());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_RELATION_ID, IMarker.SEVERITY_ERROR);
      else if (status.getSeverity() == IStatus.WARNING)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_RELATION_ID, IMarker.SEVERITY_WARNING);

      status = validateString(type.getDatasourceName(), false, false);
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_DATASOURCE_NAME, IMarker.SEVERITY_ERROR);
      else if (status.getSeverity() == IStatus.WARNING)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_DATASOURCE_NAME, IMarker.SEVERITY_WARNING);

      status = validateString(type.getTableName());
      if (status.getSeverity() == IStatus.ERROR)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_TABLE_NAME, IMarker.SEVERITY_ERROR);
      else if (status.getSeverity() == IStatus.WARNING)
        markerManager.addLinkTableMarker(type, IMarkerType.LINK_TABLE_NAME, IMarker.SEVERITY_WARNING);
    }
  }

  /**
   * Shorthand for a Java type name check in which null is invalid.
   */
  private IStatus validateString(String string)
  {
    return validateString(string, true, false);
  }

  /**
   * Checks in a fixed order: null or blank, then the Java type name rule, then default values, and
   * the first failure decides the result. With nullIsValid false, "" or "  " gives ERROR at once;
   * with true, only null gives OK early and a blank string goes on to the later checks. For
   * example, "a b" with isJava true fails JavaConventions and returns its ERROR status.
   */
  private IStatus validateString(String string, boolean isJava,
      boolean nullIsValid)
  {
    IStatus status = new Status(IStatus.OK,
        "com.ibm.pvc.tools.txn", 0, "", null); //$NON-NLS-1$

    IStatus errorStatus = new Status(IStatus.ERROR,
        "com.ibm.pvc.tools.txn", 0, "", null); //$NON-NLS-1$

    if (nullIsValid)
    {
      if (string == null)
        return status;
    }
    else if (string == null || string.trim().length() == 0)
    {
      return errorStatus;
    }

    IStatus javaStatus = null;

    if (isJava)
      javaStatus = JavaConventions.validateJavaTypeName(string);
    else
      javaStatus = status;
    // Only an ERROR from JavaConventions is returned. A WARNING from it falls through, and the
    // result is OK unless the string matches a default value.
    if (javaStatus.getSeverity() == IStatus.ERROR)
    {
      return javaStatus;
    }

    // The match is exact and case-sensitive; the first equal entry gives WARNING, so only the
    // value itself and not its case decides.
    for (int i = 0; i < IEditModelConstant.ALL_DEFAULT_VALUES.length; i++)
    {
      if (string.equals(IEditModelConstant.ALL_DEFAULT_VALUES[i]))
      {
        return new Status(IStatus.WARNING,
            "com.ibm.pvc.tools.txn", 0, "", null);//$NON-NLS-1$
      }
    }

    return status;
  }

  /**
   * Borrows the project's EJB edit model for reading, with this object as accessor. The finally
   * block releases that access even if marking or conversion throws.
   */
  public void parseResource()
  {
    EJBEditModel editModel = null;
    try
    {
      EJBNatureRuntime runtime = EJBNatureRuntime
          .getRegisteredRuntime(project);
      editModel = runtime.getEJBEditModelForRead(this);
      this.ejbJar = editModel.getEJBJar();
      // Markers on ejb-jar.xml are refreshed before the deploy model is converted.
      showError(ejbJar);
      convertModel(ejbJar);
    }
    finally
    {
      if (editModel != null)
        editModel.releaseAccess(this);
    }
  }

  /**
   * Rewrites plugin.xml through the PDE workspace model: it removes every extension on the JNDI
   * binding point, then adds one for each non-blank JNDI name and each non-blank local JNDI name,
   * and saves. For example, a bean with both names gives two extensions. It runs from modelChanged
   * on the notify thread.
   */
  private void generateExtensions()
  {
    IFile plugin = project.getFile("plugin.xml");
    WorkspacePluginModel model = new WorkspacePluginModel(plugin, false);
    model.load();
    IExtensions extensions = model.getExtensions();

    IPluginExtension[] pluginExtensions = extensions.getExtensions();

    // A failure while removing one extension is printed and the loop goes on to the next.
    for (int i = 0; i < pluginExtensions.length; i++)
    {
      try
      {
        if (pluginExtensions[i].getPoint().equals(
            "com.ibm.pvc.jndi.provider.java.binding")) //$NON-NLS-1$
        {
          extensions.remove(pluginExtensions[i]);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    List list = getAllBeans();
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      EnterpriseBeanType bean = (EnterpriseBeanType) it.next();
      String jndiName = bean.getJndiName();
      String localjndiName = bean.getJndiLocalName();

      if (!isEmpty(jndiName))
      {
        addExtension(model, extensions, jndiName);
      }

      if (!isEmpty(localjndiName))
      {
        addExtension(model, extensions, localjndiName);
      }
    }

    model.save();
  }

  /**
   * Builds one extension on the binding point that holds a single "binding" element with the JNDI
   * name and the object factory id. Any exception is printed, and the extension is then not added
   * to the model.
   */
  private void addExtension(WorkspacePluginModel model,
      IExtensions extensions, String jndiName)
  {
    PluginExtension blpe = new PluginExtension();
    try
    {
      blpe.setModel(model);
      blpe.setPoint("com.ibm.pvc.jndi.provider.java.binding"); //$NON-NLS-1$

      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);

      PluginElement binding = new PluginElement();
      binding.setModel(model);
      binding.setName("binding"); //$NON-NLS-1$

      if (jndiName != null)
      {
        binding.setAttribute("jndi-name", jndiName); //$NON-NLS-1$
      }
      binding
          .setAttribute("objectFactory-id", "com.ibm.pvc.txncontainer.EJBObjectFactory"); //$NON-NLS-1$

      blpe.add(binding);
      blpe.write("\t", writer); //$NON-NLS-1$

      // Adds the extension to the model only after its binding element is complete;
      // generateExtensions saves the model afterwards.
      extensions.add(blpe);
      writer.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * If the deploy file is gone, swaps in a fresh empty in-memory resource and returns with no
   * event and no resync. Otherwise it unloads and reloads the same resource object, queues RELOAD,
   * and resyncs with parseResource, which also dispatches the queued events.
   */
  public void reload()
  {
    if (!project.getFile(ejbDeployFilePath).exists())
    {
      projectResource = getOrCreateResource(project);
      return;
    }

    try
    {

      this.projectResource.unload();
      this.projectResource.load(saveOptions);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A load failure is printed and leaves the resource unloaded; no RELOAD event is queued and
      // no resync happens.
      return;
    }

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.RELOAD);
    events.add(event);

    parseResource();
  }

  /**
   * Replaces the problem markers of this type on ejb-jar.xml only (depth zero). It scans the
   * file's contents and creates one error marker for each unsupported feature, with its line
   * number and message. A CoreException is logged together with the project name.
   */
  private void showError(EJBJar ejbJar)
  {
    IFile ejbJarFile = getProject().getFile(ejbJarFilePath);
    if (!ejbJarFile.exists())
      return;
    try
    {

      ejbJarFile.deleteMarkers(
        "com.ibm.pvc.tools.txn.EmbeddedTxnProblemMarker",
          true, IResource.DEPTH_ZERO);

      UnsupportedEJBFeature[] features = EJBDeploymentDescriptorScanner
          .scanFile(ejbJarFile.getContents());

      if (features.length > 0)
      {
        for (int i = 0; i < features.length; i++)
        {
          IMarker marker = ejbJarFile
                .createMarker("com.ibm.pvc.tools.txn.EmbeddedTxnProblemMarker");
          marker.setAttribute(IMarker.LINE_NUMBER, features[i]
                .getXmlFileLineNumber());
          marker.setAttribute(IMarker.MESSAGE, features[i]
                .getGeneratedErrorMessage());
          marker.setAttribute(IMarker.SEVERITY,
              IMarker.SEVERITY_ERROR);
        }
      }
    }
    catch (CoreException ex)
    {
      TxnPlugin.logError("Unable to process ejb-jar.xml"
          + " Embedded Transaction error markers for project "
          + getProject().getName(), ex);
    }
  }

  /**
   * A null jar leaves the model untouched and dispatches nothing. Only bean-managed entities,
   * entities and session beans are kept, which are the kinds addBean and removeBean handle. Beans
   * are synced before relationships, and a single notifyEvent call then delivers every event both
   * steps queued.
   */
  private void convertModel(EJBJar ejbJar)
  {
    if (ejbJar == null)
      return;

    List list = ejbJar.getEnterpriseBeans();
    List beans = new ArrayList(list.size());

    for (Iterator it = list.iterator(); it.hasNext();)
    {
      EnterpriseBean bean = (EnterpriseBean) it.next();
      if (!bean.isBeanManagedEntity() && !bean.isEntity()
          && !bean.isSession())
        continue;

      beans.add(bean);
    }

    convertBeans(beans);

    convertRelationShips(ejbJar.getRelationshipList());

    notifyEvent();
  }

  /**
   * Diffs deploy beans against jar beans by ejb name. It removes deploy entries with no jar bean,
   * adds entries for new jar beans, and resyncs CMP field rows. Finally it copies each jar bean's
   * version ID onto its deploy entry. For example, jar {A, B} and deploy {B, C} give C removed, A
   * added, and B kept with its edited values.
   */
  private void convertBeans(List beans)
  {

    List beanNames = new ArrayList(beans.size());
    HashMap nameToBean = new HashMap(beans.size());
    List cmpBeans = new ArrayList(beans.size());

    for (Iterator it = beans.iterator(); it.hasNext();)
    {
      EnterpriseBean bean = (EnterpriseBean) it.next();
      beanNames.add(bean.getName());
      nameToBean.put(bean.getName(), bean);
      if (bean.isContainerManagedEntity())
        cmpBeans.add(bean);
    }

    List allBeans = getAllBeans();
    List deployNameList = new ArrayList(allBeans.size());
    EnterpriseBeanType bean = null;
    List removeList = new ArrayList(allBeans.size());

    for (Iterator it = allBeans.iterator(); it.hasNext();)
    {
      bean = (EnterpriseBeanType) it.next();
      String name = bean.getEjbName();
      if (!beanNames.contains(name))
      {
        removeList.add(bean);
      }
      else
      {
        deployNameList.add(name);
      }
    }

    // Removal happens after the scan, so the bean lists are not changed while they are being
    // iterated.
    for (Iterator it = removeList.iterator(); it.hasNext();)
    {
      bean = (EnterpriseBeanType) it.next();
      removeBean(bean);
    }

    for (Iterator it = beanNames.iterator(); it.hasNext();)
    {
      String beanName = (String) it.next();
      if (!deployNameList.contains(beanName))
      {
        addBean((EnterpriseBean) nameToBean.get(beanName));
      }
    }

    // Runs after the additions, so every CMP jar bean now has a deploy entry for getEnterpriseBean
    // to find.
    for (Iterator it = cmpBeans.iterator(); it.hasNext();)
    {
      ContainerManagedEntity cmpEntity = (ContainerManagedEntity) it
          .next();
      EntityType deployCMPBean = (EntityType) getEnterpriseBean(cmpEntity
          .getName());

      updateCMPBeanFields(cmpEntity, deployCMPBean);
    }

    // Lists the beans again after the adds and removes. Each remaining deploy bean's name is in
    // beanNames, so nameToBean gives its jar bean.
    List deployBeans = getAllBeans();
    for (int i = 0; i < deployBeans.size(); i++)
    {
      EnterpriseBeanType deployBean = (EnterpriseBeanType) deployBeans
          .get(i);
      EnterpriseBean _temp = (EnterpriseBean) nameToBean.get(deployBean
          .getEjbName());
      deployBean.setVersionID(_temp.getVersionID());
    }
  }

  /**
   * Linear search by ejb name that returns the first match, or null when no bean has that name.
   */
  public EnterpriseBeanType getEnterpriseBean(String name)
  {
    EnterpriseBeanType bean = null;
    for (Iterator it = getAllBeans().iterator(); it.hasNext();)
    {
      bean = (EnterpriseBeanType) it.next();
      if (bean.getEjbName().equals(name))
      {
        return bean;
      }
    }
    return null;
  }

  /**
   * Picks the target list by bean kind. The bean-managed test comes first, so a bean that passes
   * both tests goes to the BMP list. A new CMP entry gets a JDBC bean with fixed initial values
   * and a table name taken from the abstract schema name. BEAN_ADD is queued for the new entry.
   */
  private void addBean(EnterpriseBean ebean)
  {
    EnterpriseBeanType bean = null;
    if (ebean.isBeanManagedEntity())
    {
      List list = getBMPBeans();
      bean = eejbFactory.createBmpEntityType();
      setCommonValues(ebean, bean);
      list.add(bean);
    }
    else if (ebean.isEntity())
    {
      List list = getCMPBeans();
      // An entity that is not bean-managed is cast to ContainerManagedEntity to read its abstract
      // schema name.
      ContainerManagedEntity entity = (ContainerManagedEntity) ebean;
      bean = eejbFactory.createEntityType();
      setCommonValues(ebean, bean);
      JdbcBeanType jdbcType = eejbFactory.createJdbcBeanType();
      jdbcType.setAbstractFinderHelper("ABSTRACT_FINDER_CLASS");
      jdbcType.setDatasourceName("DATASOURCE_NAME");
      jdbcType.setDeployedClass("DEPLOYED_CLASS");
      jdbcType.setFinderHelper("FINDER_IMPL");
      jdbcType.setTableName(entity.getAbstractSchemaName());

      ((EntityType) bean).setJdbcBean(jdbcType);
      list.add(bean);
    }
    else if (ebean.isSession())
    {
      List list = getSessionBeans();
      bean = eejbFactory.createSsbType();
      setCommonValues(ebean, bean);
      list.add(bean);
    }

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.BEAN_ADD, bean);
    events.add(event);
  }

  /**
   * Mirrors addBean but uses the deploy entry's own kind tests to pick the list, and queues
   * BEAN_REMOVE.
   */
  private void removeBean(EnterpriseBeanType bean)
  {
    if (bean.isBeanManagedEntity())
    {
      List list = getBMPBeans();
      list.remove(bean);
    }
    else if (bean.isContainerManagedEntity())
    {
      List list = getCMPBeans();
      list.remove(bean);
    }
    else if (bean.isSession())
    {
      List list = getSessionBeans();
      list.remove(bean);
    }

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.BEAN_REMOVE, bean);
    events.add(event);
  }

  /**
   * Syncs one CMP entry. For 2.x beans the table name is forced to the abstract schema name. The
   * ejbivar rows are then diffed against the persistent attribute names. Null names compare as "".
   * For example, table "ORDERS" with schema "Order" becomes "Order" and queues TABLE_NAME_UPDATE.
   * Beans that are not 2.x keep any table name.
   */
  private void updateCMPBeanFields(ContainerManagedEntity cmpEntity,
      EntityType cmpBean)
  {
    JdbcBeanType jdbcBean = cmpBean.getJdbcBean();
    String tableName = jdbcBean.getTableName();
    String abstractSchemaName = cmpEntity.getAbstractSchemaName();

    String checkTabName = tableName;
    String checkASName = abstractSchemaName;
    if (checkTabName == null)
      checkTabName = "";
    if (checkASName == null)
      checkASName = "";

    // If the schema name is null and a table name is set, the table name becomes "", because the
    // comparison uses the null-replaced values.
    if (cmpEntity.isVersion2_X() && !checkASName.equals(checkTabName))
    {
      jdbcBean.setTableName(checkASName);

      EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.TABLE_NAME_UPDATE, cmpBean);
      events.add(event);
    }

    List list = cmpEntity.getPersistentAttributes();
    List fields = new ArrayList(list.size());
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      CMPAttribute attribute = (CMPAttribute) it.next();
      String description = attribute.getDescription();

      // Attributes whose description is exactly this text get no ejbivar row, and any existing row
      // with their name is removed by the loop below.
      if ((description != null)
          && description.equals("Generated to support relationships.  Do NOT delete."))
      {

        Trace.trace("cmr field: [" + attribute.getName() + "] ignored");
        continue;
      }

      fields.add(attribute.getName());
    }

    // Collects each row's field name from its first cmp-field, the same key that validateEjbIvar
    // and removeCMPAttribute use.
    List ejbivarList = cmpBean.getEjbivar();
    List deployNameList = new ArrayList(ejbivarList.size());
    EjbivarType ejbivar = null;
    for (Iterator it = ejbivarList.iterator(); it.hasNext();)
    {
      ejbivar = (EjbivarType) it.next();
      String fieldName = ((CmpFieldType) ejbivar.getCmpField().get(0))
          .getFieldName();
      deployNameList.add(fieldName);
    }

    // Removal runs over the names collected earlier, not over the live row list, so removing rows
    // does not disturb this iteration.
    for (Iterator it = deployNameList.iterator(); it.hasNext();)
    {
      String fieldName = (String) it.next();
      if (!fields.contains(fieldName))
        removeCMPAttribute(cmpBean, fieldName);
    }

    for (Iterator it = fields.iterator(); it.hasNext();)
    {
      String attributeName = (String) it.next();
      if (!deployNameList.contains(attributeName))
        addCMPAttribute(cmpBean, attributeName);
    }
  }

  /**
   * Appends a row with a fixed initial column name and one cmp-field for the attribute, then
   * queues BEAN_ATTR_ADD with the bean and the attribute name.
   */
  private void addCMPAttribute(EntityType cmpBean, String attributeName)
  {
    EList list = cmpBean.getEjbivar();
    EjbivarType type = eejbFactory.createEjbivarType();
    type.setDbColumnName("DB_COLUMN_NAME");
    CmpFieldType cmpField = eejbFactory.createCmpFieldType();
    cmpField.setFieldName(attributeName);
    type.getCmpField().add(cmpField);
    list.add(type);

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.BEAN_ATTR_ADD, cmpBean,
        attributeName);
    events.add(event);
  }

  /**
   * Removes every row whose first cmp-field name equals the attribute, so duplicate rows go
   * together. BEAN_ATTR_REMOVE is queued even if no row matched.
   */
  private void removeCMPAttribute(EntityType cmpBean, String attributeName)
  {
    EList list = cmpBean.getEjbivar();
    List removeList = new ArrayList(list.size());
    EjbivarType type = null;

    for (Iterator it = list.iterator(); it.hasNext();)
    {
      type = (EjbivarType) it.next();
      String fieldName = ((CmpFieldType) type.getCmpField().get(0))
          .getFieldName();
      if (fieldName.equals(attributeName))
      {
        removeList.add(type);
      }
    }

    for (Iterator it = removeList.iterator(); it.hasNext();)
    {
      type = (EjbivarType) it.next();
      cmpBean.getEjbivar().remove(type);
    }

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.BEAN_ATTR_REMOVE, cmpBean,
        attributeName);
    events.add(event);
  }

  /**
   * Derives the deploy names from the jar bean. The JNDI name is the bean name when there is a
   * home interface, and the local JNDI name is "LOCAL_" plus the bean name when there is a local
   * home. The deployment package is the ejb class's package. For example, ejb class
   * "shop.order.OrderBean" gives "shop.order", and remote interface "shop.order.Order" gives the
   * fixed prefix plus "Order".
   */
  private void setCommonValues(EnterpriseBean bean, EnterpriseBeanType beanType)
  {
    String beanName = bean.getName();
    beanType.setEjbName(beanName);

    if (bean.getHomeInterfaceName() != null)
      beanType.setJndiName(beanName);

    if (bean.getLocalHomeInterfaceName() != null)
      beanType.setJndiLocalName("LOCAL_" + beanName);

    String className = bean.getEjbClassName();
    String deployedName = className.substring(0, className.lastIndexOf('.'));
    beanType.setDeploymentPackage(deployedName);

    String ibm = "IBM";
    String beanHome = bean.getHomeInterfaceName();
    String beanObject = bean.getRemoteInterfaceName();

    if (beanHome != null)
    {
      beanType.setDeployedBeanName(ibm + getDeploymentClass(beanObject));
      beanType.setDeployedHomeName(ibm + getDeploymentClass(beanHome));
    }

    String localBeanHome = bean.getLocalHomeInterfaceName();
    String localBeanObject = bean.getLocalInterfaceName();

    if (localBeanHome != null)
    {
      beanType.setDeployedLocalHomeName(ibm
          + getDeploymentClass(localBeanHome));
      beanType
          .setDeployedLocalObjectName(ibm
              + getDeploymentClass(localBeanObject));
    }
  }

  /**
   * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the start index is
   * 0 and the whole name is returned.
   */
  private String getDeploymentClass(String interfaceName)
  {
    return interfaceName.substring(interfaceName.lastIndexOf('.') + 1);
  }

  /**
   * No relationship container, or no relation list, removes the CMR element. Otherwise it ensures
   * a CMR element with a deployment package, diffs link tables by relationship ID, and sets each
   * table's relation name. A non-null but empty relation list keeps the CMR element and removes
   * all its link tables.
   */
  private void convertRelationShips(Relationships relationships)
  {
    if (relationships == null)
    {
      removeCMR();
      return;
    }
    EList list = relationships.getEjbRelations();
    if (list == null)
    {
      removeCMR();
      return;
    }
    CmrType deployCMR = getCMR();
    if (deployCMR == null)
    {
      deployCMR = eejbFactory.createCmrType();
      getEejbDeployment().setCmr(deployCMR);
    }

    if (deployCMR.getDeploymentPackage() == null)
    {
      deployCMR.setDeploymentPackage("DEPLOYED_PACKAGE_NAME");
    }

    Map relationToNameMap = new HashMap();
    List relationshipNameList = new ArrayList(list.size());
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      EJBRelation ejbRelation = (EJBRelation) it.next();
      // Relations that yield the same ID share one link table, and the map keeps the name of the
      // last such relation.
      String relationshipID = getNewRelationID(ejbRelation);
      relationshipNameList.add(relationshipID);
      relationToNameMap.put(relationshipID, ejbRelation.getName());
    }

    EList cmrLinkTables = deployCMR.getLinkTable();
    LinkTableType type = null;
    List linkTableList = new ArrayList(cmrLinkTables.size());

    for (Iterator it = cmrLinkTables.iterator(); it.hasNext();)
    {
      type = (LinkTableType) it.next();
      linkTableList.add(type.getRelationshipId());
    }

    for (Iterator it = linkTableList.iterator(); it.hasNext();)
    {
      String relationshipIDName = (String) it.next();
      if (!relationshipNameList.contains(relationshipIDName))
      {
        removeLinkTable(deployCMR, relationshipIDName);
      }
    }

    for (Iterator it = relationshipNameList.iterator(); it.hasNext();)
    {
      String relationshipIDName = (String) it.next();
      if (!linkTableList.contains(relationshipIDName))
      {
        addLinkTable(deployCMR, relationshipIDName);
      }
    }

    // Reads the list again after the adds and removes, so new tables also get their relation
    // names.
    cmrLinkTables = deployCMR.getLinkTable();

    for (int i = 0; i < cmrLinkTables.size(); i++)
    {
      type = (LinkTableType) cmrLinkTables.get(i);
      String relationshipID = type.getRelationshipId();
      type.setRelationName((String) relationToNameMap
          .get(relationshipID));
    }
  }

  /**
   * Never returns null. Selects tables whose relationship ID has the entity name as its first or
   * second dot-separated token. For example, "Order.Customer.customer" matches "Order" and
   * "Customer" but not "customer", which is the third token.
   */
  public List getLinkTableList(String entityName)
  {
    List linkTables = new ArrayList();
    List list = getLinkTables();
    if (list == null || list.isEmpty())
      return linkTables;

    LinkTableType linkType = null;
    String relationID = null;
    for (int i = 0; i < list.size(); i++)
    {
      linkType = (LinkTableType) list.get(i);
      relationID = linkType.getRelationshipId();

      StringTokenizer st = new StringTokenizer(relationID, ".");
      String nTO = st.nextToken();
      String mTO = st.nextToken();

      if (entityName.equals(nTO) || entityName.equals(mTO))
        linkTables.add(linkType);
    }

    return linkTables;
  }

  /**
   * Queues CMR_DELETE only when a CMR element existed, so repeated syncs without relationships
   * queue no further events.
   */
  private void removeCMR()
  {
    EejbDeploymentType deploymentType = getEejbDeployment();

    if (deploymentType != null && deploymentType.getCmr() != null)
    {
      deploymentType.setCmr(null);

      EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.CMR_DELETE);
      events.add(event);
    }
  }

  /**
   * Builds "first.second" from the two roles' source entity names, then appends each role's CMR
   * field name that exists. For example, entities Order and Customer with fields "customer" and
   * none give "Order.Customer.customer". This ID is the key for diffing link tables.
   */
  private String getNewRelationID(EJBRelation ejbRelation)
  {
    EJBRelationshipRole nRole = ejbRelation.getFirstRole();
    EJBRelationshipRole mRole = ejbRelation.getSecondRole();
    String nSourceEntityName = nRole.getSourceEntity().getName();
    String mSourceEntityName = mRole.getSourceEntity().getName();
    CMRField nCMRField = nRole.getCmrField();
    CMRField mCMRField = mRole.getCmrField();

    String nCMRFieldName = null;
    if (nCMRField != null)
      nCMRFieldName = nCMRField.getName();

    String mCMRFieldName = null;
    if (mCMRField != null)
      mCMRFieldName = mRole.getCmrField().getName();

    StringBuffer buffer = new StringBuffer(nSourceEntityName);
    buffer.append('.').append(mSourceEntityName);
    if (nCMRFieldName != null)
      buffer.append('.').append(nCMRFieldName);
    if (mCMRFieldName != null)
      buffer.append('.').append(mCMRFieldName);
    return buffer.toString();
  }

  /**
   * Appends to the current CMR's link table list a new table with fixed initial datasource and
   * table names, keyed by the relationship ID, and queues LINK_TABLE_ADD with that ID.
   */
  private void addLinkTable(CmrType cmr, String relationshipIdName)
  {
    List list = getLinkTables();
    LinkTableType linkTable = eejbFactory.createLinkTableType();
    linkTable.setDatasourceName("DATASOURCE_NAME");

    linkTable.setRelationshipId(relationshipIdName);
    linkTable.setTableName("TABLE_NAME");
    list.add(linkTable);

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.LINK_TABLE_ADD,
        linkTable.getRelationshipId());
    events.add(event);
  }

  /**
   * Removes every table with this ID after collecting them, so the list is not changed during the
   * scan. LINK_TABLE_REMOVE is queued even if nothing matched.
   */
  private void removeLinkTable(CmrType cmr, String relationshipIdName)
  {
    List list = getLinkTables();
    List removeList = new ArrayList(list.size());

    for (Iterator it = list.iterator(); it.hasNext();)
    {
      LinkTableType linkType = (LinkTableType) it.next();
      if (linkType.getRelationshipId().equals(relationshipIdName))
      {
        removeList.add(linkType);
      }
    }

    for (Iterator it = removeList.iterator(); it.hasNext();)
    {
      LinkTableType removeType = (LinkTableType) it.next();
      getLinkTables().remove(removeType);
    }

    EejbEditModelEvent event = new EejbEditModelEvent(EejbEditModelEvent.LINK_TABLE_REMOVE, relationshipIdName);
    events.add(event);
  }

  public void addListener(EejbEditModelListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(EejbEditModelListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Each call starts a new thread. The thread snapshots and clears the queue under its lock, then
   * delivers each event, in queue order, to a copy of the listener list. Listeners therefore run
   * on that thread, not on the caller's, and events queued after the snapshot wait for the next
   * call.
   */
  private void notifyEvent()
  {
    Runnable runnable = new Runnable ()
    {

      public void run()
      {

        Vector tempEvents;
        synchronized (events)
        {
          tempEvents = new Vector(events);
          events.clear();
        }

        Enumeration e = tempEvents.elements();
        while (e.hasMoreElements())
        {
          EejbEditModelEvent event = (EejbEditModelEvent) e
              .nextElement();

          // If dispose has set listeners to null, the rest of this batch is dropped and no
          // listener is called.
          Vector currentListeners = listeners;
          if (currentListeners == null)
            return;
          // Iterates a copy, so a listener that adds or removes listeners inside modelChanged does
          // not disturb this loop.
          Enumeration list = new Vector(currentListeners).elements();
          while (list.hasMoreElements())
          {
            EejbEditModelListener listener = (EejbEditModelListener) list
                .nextElement();
            listener.modelChanged(event);
          }
        }

      }
    };
    (new Thread(runnable)).start();

  }

  /**
   * After dispose, listeners is null, so addListener would throw and a later notifyEvent dispatch
   * delivers nothing.
   */
  public void dispose()
  {
    this.project = null;
    this.projectResource.unload();
    this.listeners.removeAllElements();
    this.listeners = null;
  }

  /**
   * Called on the thread started by notifyEvent, once for each queued event, including events from
   * this model's own changes.
   */
  public void modelChanged(EejbEditModelEvent event)
  {
    if (event == null)
      return;
    // Only a save event has a side effect here. Types not listed, such as TABLE_NAME_UPDATE from
    // updateCMPBeanFields, are ignored.
    switch (event.getEventType())
    {
    case EejbEditModelEvent.BEAN_ADD:
      Trace.trace("Event: BEAN ADD: "
          + event.getEnterpriseBean().getEjbName());
      break;

    case EejbEditModelEvent.BEAN_REMOVE:
      Trace.trace("Event: BEAN REMOVE: "
          + event.getEnterpriseBean().getEjbName());
      break;

    case EejbEditModelEvent.RELOAD:
      Trace.trace("Event: Reload resource");
      break;

    case EejbEditModelEvent.SAVE:
      Trace.trace("Event: Save resource");
      // Regenerates the plugin.xml bindings from the saved bean list; this happens asynchronously,
      // after save has queued the event.
      generateExtensions();
      break;

    case EejbEditModelEvent.CMR_DELETE:
      Trace.trace("Event: CMR Delete");
      break;

    case EejbEditModelEvent.LINK_TABLE_ADD:
      Trace.trace("Event: LINK_TABLE_ADD: " + event.getLinkTableName());
      break;

    case EejbEditModelEvent.LINK_TABLE_REMOVE:
      Trace
          .trace("Event: LINK_TABLE_REMOVE: "
              + event.getLinkTableName());
      break;

    case EejbEditModelEvent.BEAN_ATTR_ADD:
      Trace.trace("Event: BEAN ATTRIBUTE ADD: "
          + event.getBeanAttrName());
      break;

    case EejbEditModelEvent.BEAN_ATTR_REMOVE:
      Trace.trace("Event: BEAN ATTRIBUTE  REMOVE: "
          + event.getBeanAttrName());
      break;
    }
  }
}
