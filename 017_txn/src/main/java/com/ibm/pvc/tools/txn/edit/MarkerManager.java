/*
 * Keeps Eclipse problem markers on one resource in step with validation results, each marker keyed
 * by a local name built from a bean or relation name, an attribute code and sometimes a severity.
 * createMarker stores each new marker's ID as a persistent project property under that key. It
 * also saves the set of recorded key names as a semicolon-joined project property. A new manager
 * reloads those names and deletes the markers behind them, so markers left from an earlier session
 * are cleared. Add methods create a marker only for an unrecorded key, and remove methods act only
 * on recorded keys.
 */
package com.ibm.pvc.tools.txn.edit;

import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class MarkerManager {

	
	/**
	 * createMarker, deleteMarker and getMarker return early when this is null.
	 */
	private IResource res;
	/**
	 * Local names of markers currently recorded, mirrored to the project property named by
	 * listName on every change.
	 */
	private Set allMarkerNames = new HashSet(10);
	
	private QualifiedName listName = new QualifiedName(
			"com.ibm.pvc.tools.txn", "ALL_NAMES");
	
	/**
	 * Order matters: the resource must be set before resovleState reads its project. cleanUP then
	 * deletes every reloaded marker, so the manager starts with nothing recorded.
	 */
	public MarkerManager(IResource res) {
		super();
		setRes(res);
		this.resovleState();
		this.cleanUP();
	}
	
	public void cleanUP(){
		//clean up all markers
		List names = new ArrayList(allMarkerNames.size());
		for (Iterator iter = allMarkerNames.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			names.add(new QualifiedName(
					"com.ibm.pvc.tools.txn", name));
		}
		
		for(int i = 0; i < names.size(); i++){
			QualifiedName qname = (QualifiedName)names.get(i);
			deleteMarker((QualifiedName)names.get(i));
		}
		
	}
	
	/**
	 * The key joins bean name, code and severity, e.g. bean "Acct", JNDI (1), SEVERITY_ERROR (2)
	 * gives "Acct12". A null name becomes "null" through String.valueOf.
	 */
	public void addBeanMarker(EnterpriseBeanType bean, int attrType, int severity) {
		String beanName = bean.getEjbName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(beanName)).append(attrType).append(severity).toString());
		String msg = "";
		// Only error severity gets the "has error" wording. Every other severity is reported as a
		// placeholder needing a real value.
		if(severity == IMarker.SEVERITY_ERROR){
			msg = new StringBuffer("Enterprise bean[")
					.append(bean.getEjbName())
					.append("]'s <")
					.append(getAttrName(attrType))
					.append("> attribute has error").toString();
		}else{
			msg = new StringBuffer("Enterprise bean[")
					.append(bean.getEjbName())
					.append("]'s <")
					.append(getAttrName(attrType))
					.append("> attribute should be replaced with meaningful value").toString();
		}
		createMarker(qname, severity, msg);
	}
	
	/**
	 * Must be called with the same code and severity used when adding, since both are part of the
	 * key.
	 */
	public void removeBeanMarker(EnterpriseBeanType bean, int attrType, int severity) {
		String beanName = bean.getEjbName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(beanName)).append(attrType).append(severity).toString());
		deleteMarker(qname);
	}

	/**
	 * Codes without a case, such as 3, return null, which then appears as "null" in messages.
	 * Several codes share one label, e.g. DEPLOYMENT_PACKAGE and CMR_DEPLOYED_PACKAGE_NAME.
	 */
	private String getAttrName(int attrType) {
		String name = null;
		switch(attrType){
		case IMarkerType.JNDI : name = "jndi-name"; break;
		case IMarkerType.JNDI_LOCAL : name = "jndi-local-name"; break;
		case IMarkerType.DEPLOYMENT_PACKAGE : name = "deployment-package"; break;
		case IMarkerType.DEPLOYED_BEAN_NAME : name = "deployed-bean-name"; break;
		case IMarkerType.DEPLOYED_HOME_NAME : name = "deployed-home-name"; break;
		case IMarkerType.DEPLOYED_LOCAL_OBJECT_NAME : name = "deployed-local-object-name"; break;
		case IMarkerType.DEPLOYED_LOCAL_HOME_NAME : name = "deployed-local-home-name"; break;
		case IMarkerType.DB_COLUMNS : name = "dbColumnName"; break;
		case IMarkerType.JDBC_DATASOURCE_NAME : name = "datasource-name"; break;
		case IMarkerType.JDBC_TABLE_NAME : name = "table-name"; break;
		case IMarkerType.JDBC_FINDER_IMPL : name = "finder-helper"; break;
		case IMarkerType.JDBC_DEPLOYED_CLASS : name = "deployed-class"; break;
		case IMarkerType.JDBC_ABSTRACT_FINDER_HELPER : name = "abstract-finder-helper"; break;
		case IMarkerType.CMR_DEPLOYED_PACKAGE_NAME : name = "deployment-package"; break;
		case IMarkerType.LINK_DATASOURCE_NAME : name = "datasource-name"; break;
		case IMarkerType.LINK_TABLE_NAME : name = "table-name"; break;
		case IMarkerType.LINK_RELATION_ID : name = "relationship-id"; break;
		
		}
		return name;
	}

	/**
	 * The key inserts DB_COLUMNS and the field name, e.g. bean "Acct", field "id", severity 1
	 * gives "Acct14id1". Each field keeps its own marker.
	 */
	public void addCMPFieldsMarker(EnterpriseBeanType bean, String fieldName, int severity) {
		String beanName = bean.getEjbName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(beanName)).append(IMarkerType.DB_COLUMNS).append(fieldName).append(severity).toString());
		String msg = "";
		if(severity == IMarker.SEVERITY_ERROR){
			msg = new StringBuffer("Enterprise bean[")
					.append(beanName)
					.append("]'s <")
					.append("dbColumnName")
					.append("> value ")
					.append("for [")
					.append(fieldName)
					.append("] has error").toString();
		}else{
			msg = new StringBuffer("Enterprise bean[")
					.append(beanName)
					.append("]'s <")
					.append("dbColumnName")
					.append("> value ")
					.append("for [")
					.append(fieldName)
					.append("] should be replaced with meaningful value").toString();
		}
		createMarker(qname, severity, msg);
	}

	public void removeCMPFieldsMarker(EnterpriseBeanType bean, String fieldName, int severity) {
		String beanName = bean.getEjbName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(beanName)).append(IMarkerType.DB_COLUMNS).append(fieldName).append(severity).toString());
		deleteMarker(qname);
	}

	/**
	 * The key is fixed and ignores the CmrType and severity. Only one CMR marker can be recorded,
	 * and further adds do nothing until it is removed.
	 */
	public void addCMRMarker(CmrType bean, int severity) {
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				"CMR15");
		String msg = "";
		if(severity == IMarker.SEVERITY_ERROR){
			msg = "CMR's <deployment-package> value has error";
		}else{
			msg = "CMR's <deployment-package> value should be replaced with meaningful value";
		}
		createMarker(qname, severity, msg);
	}

	public void removeCMRMarker(CmrType bean, int severity) {
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				"CMR15");
		deleteMarker(qname);
	}
	
	/**
	 * Severity is not in this key, e.g. relation "r1" with LINK_TABLE_NAME gives "r117". Adding
	 * again at another severity while recorded does nothing.
	 */
	public void addLinkTableMarker(LinkTableType linkTable, int attrType, int severity) {
		String relationName = linkTable.getRelationName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(relationName)).append(attrType).toString());
		String attrName = getAttrName(attrType);
		String msg = "";
		if(severity == IMarker.SEVERITY_ERROR){
			msg = new StringBuffer("Relation[")
					.append(relationName)
					.append("]'s <")
					.append(attrName)
					.append("> value has error").toString();
		}else{
			msg = new StringBuffer("Relation[")
				.append(relationName)
				.append("]'s <")
				.append(attrName)
				.append("> value should be replaced with meaningful value").toString();
		}
		createMarker(qname, severity, msg);		
	}
	
	public void removeLinkTableMarker(LinkTableType linkTable, int attrType, int severity) {
		String relationName = linkTable.getRelationName();
		QualifiedName qname = new QualifiedName("com.ibm.pvc.tools.txn",
				new StringBuffer(String.valueOf(relationName)).append(attrType).toString());
		deleteMarker(qname);
	}
	
	/**
	 * Recording the name first means a repeated key returns here without a second marker. The name
	 * list is saved before the marker exists.
	 */
	private synchronized void createMarker(QualifiedName qname, int severity, String msg){
		if(res == null)
			return;
		
		IProject parent = res.getProject();
		
		//Query all markers. If no this marker, add into this record.
		if(this.addMarkerToList(qname) == false )
			return;
		
		try {
			IMarker marker = res.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.MESSAGE, msg);
				marker.setAttribute(IMarker.SEVERITY, severity);
				marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
				// The marker ID is kept as a string under the key so that deleteMarker can find
				// it, also in a later session.
				parent.setPersistentProperty(qname, String.valueOf(marker.getId()));	
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Unrecorded keys are ignored. For recorded ones the stored ID locates the marker, which is
	 * deleted, and then the ID property is cleared.
	 */
	private synchronized void deleteMarker(QualifiedName qname){
		if(res == null)
			return;
		
		IProject parent = res.getProject();
		
		//Query all markers. If this marker is recorded, remove it from the record.
		if(this.removeMarkerFromList(qname) == false )
			return;
		
		try {
			String val = parent.getPersistentProperty(qname);
			// A missing or blank value means no ID was stored, so there is nothing to delete and
			// the property is left as is.
			if(val != null && !val.trim().equals("")){
				long markerID = Long.valueOf(val).longValue();
				IMarker marker = getMarker(markerID);
				if(marker != null)
					marker.delete();
				// Setting null removes the property, so a later add under the same key starts
				// fresh.
				parent.setPersistentProperty(qname, null);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The size comparison tells whether the name was new. Only then is the list saved and true
	 * returned to allow creation.
	 */
	private boolean addMarkerToList(QualifiedName qname) {
		int size = allMarkerNames.size();
		allMarkerNames .add(qname.getLocalName());
		if(size < allMarkerNames.size()){
			saveState();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true and saves only when the name was actually present and removed.
	 */
	private boolean removeMarkerFromList(QualifiedName qname) {
		int size = allMarkerNames.size();
		allMarkerNames.remove(qname.getLocalName());
		if(size > allMarkerNames.size()){
			saveState();
			return true;
		}
		return false;
	}
	

	/**
	 * E.g. names {"Acct12","r117"} are saved as "Acct12;r117;" in HashSet iteration order, with a
	 * trailing separator.
	 */
	private void saveState() {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = allMarkerNames.iterator(); iter.hasNext();) {
			String markerLocalName = (String)iter.next();
			sb.append(markerLocalName).append(';');
		}
		IProject parent = res.getProject();
		
		try {
			parent.setPersistentProperty(listName, sb.toString());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses saveState. StringTokenizer skips empty tokens, so the trailing ';' adds nothing,
	 * and a blank or missing property leaves the set empty.
	 */
	private void resovleState() {
		IProject parent = res.getProject();
		
		try {
			String listStrs = parent.getPersistentProperty(listName);
			if(listStrs == null || listStrs.trim().length() == 0)
				return;
			StringTokenizer st = new StringTokenizer(listStrs, ";");
			while(st.hasMoreElements()){
				allMarkerNames.add(st.nextElement());
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the marker up on the resource by the numeric ID that createMarker stored.
	 */
	private IMarker getMarker(long markerID){
		if(res == null)
			return null;
		
		return res.getMarker(markerID);
	}

	/**
	 * @param res The resource to set.
	 */
	public void setRes(IResource res) {
		// Replaces the resource without reloading or clearing allMarkerNames. Later property reads
		// and writes go to the new resource's project.
		this.res = res;
	}
}
