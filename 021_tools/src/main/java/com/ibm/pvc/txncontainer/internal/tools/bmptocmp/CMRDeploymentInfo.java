package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationships;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This class wraps the mapping between an ivar custom cmr relationship id
 * and vanilla cmr relationship id.
 */
public class CMRDeploymentInfo {
    
    /**
     * Custom constructor for CMRDeploymentInfo
     * @param deploymentPackage The java package name of the generated class
     */
    CMRDeploymentInfo(String deploymentPackage) {

        // The package may not be empty here, although emitDD and emitProps still handle an empty
        // value.
        PVCUtils.assertNonEmpty("deploymentPackage",
                                deploymentPackage);
        
        _deploymentPackage = deploymentPackage;
        _linkTableTuples = new HashMap();
    }

    /**
     * Add a new tuple into the link table tuples. The key into the 'map'
     * is the relationshipid and the 'value' is the linktable tuple
     * @param tuple A tuple that associates a jndiname with a relationship id
     * and a table name.
     * @exception IllegalArgumentException Thrown if the tuple name has
     * previously been inserted, or if the tuple is null
     */
    synchronized void insertTuple(LinkTableTuple tuple) {

        // A null tuple is rejected before its id is read.
        if(tuple == null)
            throw new IllegalArgumentException("null tuple");
        
        String relationshipId = tuple.getRelationshipId();

        // Duplicate ids are rejected rather than overwritten, so each relationship id maps to
        // exactly one tuple.
        if(_linkTableTuples.containsKey(relationshipId))
            throw new IllegalArgumentException("Tuple " +
                                               relationshipId +
                                               " previously " +
                                               "inserted");

        _linkTableTuples.put(relationshipId,
                             tuple);
    }

    /**
     * Given the jndinRelationshipId, return the tuple associated with it.
     * @param relationshipId THe non-unique relationship id to query
     * @return The unique LinkTableTuple associated with the given jndinRelationshipId
     * @exception IllegalArgumentException Thrown if the tuple is not
     * found
     */
    synchronized LinkTableTuple getTuple(String relationshipId)
        throws IllegalArgumentException {
        
        // Keys are never null-valued, because insertTuple rejects null tuples. Because of that,
        // containsKey followed by get is equivalent to a null check on get.
        if(!_linkTableTuples.containsKey(relationshipId))
            throw new IllegalArgumentException("No tuple associated with " +
                                               relationshipId);

        return (LinkTableTuple)_linkTableTuples.get(relationshipId);
    }

    /**
     * @return The map containing all the tuples associated with this 
     * bean.
     */
    Map getLinkTableTuples() {
        // The method returns the internal map itself. Changes made through it bypass insertTuple's
        // duplicate and null checks and are not synchronized.
        return _linkTableTuples;
    }

    /**
     * @return A string representing the deployment package to which the
     * link table class is associated with.
     */
    public String getDeploymentPackage() {
        return _deploymentPackage;
    }

    /**
     * Merge the custom cmr information obtained from the ivar custom DD with
     * the vanilla cmr information from the generated custom cmp descriptor
     * information. The process effectively tells us the relationship between
     * the non-unique relationship id (the 'key' to the link table deployment info
     * map) and the generated relationship id.
     * @param relationships A Relationships object that represents all the 
     * relationships associated with the generated CMP bean finders helper
     * class.
     *
     * @exception IllegalArgumentException Thrown if a vanilla relationship
     * cannot be found to match it's custom cmr element, or if there are custom
     * cmr elements in excess of the vanilla cmr elements.
     */
    public void mergeCustomCMRInformation(Relationships relationships) {

        if(relationships == null)
            throw new IllegalArgumentException("null relationships");

        // In order to ensure that this merge is complete, this counter
        // is maintained. If it is less than the size of the map,
        // an exception is thrown
        int numberOfCMRMatches = 0;
        HashSet matchedRelationshipIds = new HashSet();

        Iterator relationshipsIter = relationships.getRelationshipIterator();
        while(relationshipsIter.hasNext()) {
            Relationship relationship =
                (Relationship)
                relationshipsIter.next();

            // Given the external relationship id, return the corresponding
            // custom cmr deployed information
            String externalRelationshipId = relationship.getExternalId();

            // Vanilla relationships are matched to custom tuples by their external id, which is
            // the key that insertTuple used.
            LinkTableTuple correspondingTuple = (LinkTableTuple)
                _linkTableTuples.get(externalRelationshipId);
            
            // Any tuples matched before this throw keep the internal ids already set on them.
            // Nothing is undone.
            if(correspondingTuple == null)
                throw new IllegalArgumentException("Relationship " +
                                                   externalRelationshipId +
                                                   " does not have " +
                                                   "corresponding custom cmr " +
                                                   "deployment information");

            // Associate the corresponding generated relationship id with
            // the given externalRelationshipId
            correspondingTuple.setInternalRelationshipId(relationship.getId());
            
            // The counter counts distinct tuples, not every relationship. With tuples A and B and
            // relationships A and A, the count is 1, so the check below reports B as unassociated.
            if(matchedRelationshipIds.add(externalRelationshipId))
                numberOfCMRMatches++;
        }

        // For example, 3 tuples and 2 matched relationships reports 1 unassociated element. An
        // empty map with no relationships passes.
        if(numberOfCMRMatches < _linkTableTuples.size())
            throw new IllegalArgumentException("There are " + 
                                               (_linkTableTuples.size() - numberOfCMRMatches) +
                                               " custom cmr elements that are not associated with " +
                                               "a vanilla cmr element.");
    }


    /**
     * Return a string representation of this object
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("CMRDeploymentInfo=[");
        buf.append("deploymentPackage=" + _deploymentPackage);
        buf.append(", linkTableTuples=" + _linkTableTuples);
        buf.append("]");
        return buf.toString();
    }

    /**
     * Emit the DD snippet associated with custom link table cmr information
     * for each generated cmrHelper.
     * @return A String representing the DD snippet for the link table custom
     * cmr information
     */
    public String emitDD() {
        StringBuffer buf = new StringBuffer();
        buf.append("  <cmr>");
        buf.append("  <!-- Custom cmr info -->\n");

        // HashMap iteration order is unspecified, so the order of link-table elements can differ
        // between runs.
        Iterator tuplesIter = _linkTableTuples.keySet().iterator();
        while(tuplesIter.hasNext()) {
            String relationshipId = (String)tuplesIter.next();
            LinkTableTuple correspondingTuple = (LinkTableTuple)_linkTableTuples.get(relationshipId);
            // mergeCustomCMRInformation must have run first. Otherwise getInternalRelationshipId
            // throws for any tuple it did not reach.
            String linkTableClassName = Relationship.generateLinkTableClassname(correspondingTuple.getInternalRelationshipId());
            String deploymentPackagePrefix = getDeploymentPackage();
            // With an empty package the class name stays unqualified. With "pkg.gen" it becomes
            // "pkg.gen." followed by the generated name.
            if(!StringUtils.isEmpty(deploymentPackagePrefix)) {
                deploymentPackagePrefix = deploymentPackagePrefix + ".";
                linkTableClassName = deploymentPackagePrefix + linkTableClassName;
            }

            buf.append("    <link-table class=\"" +
                       linkTableClassName + "\"");
            // jndi-name is the external (custom) relationship id, which is the map key, not the
            // generated id.
            buf.append("\n       jndi-name=\"" + relationshipId + "\"" +
                       "/>\n");
        }
        buf.append("  </cmr>\n");
        return buf.toString();
    }

    /**
     * Emit the properties snippet associated with factory properties for each of the
     * generated cmrHelpers.
     * @return A map from link table class name to relationship id
     */
    public HashMap emitProps() {
        // This needs the same prior merge as emitDD. If two ids produce the same class name, the
        // later one in iteration order replaces the earlier.
        HashMap map = new HashMap();
        Iterator tuplesIter = _linkTableTuples.keySet().iterator();
        while(tuplesIter.hasNext()) {
            String relationshipId = (String)tuplesIter.next();
            LinkTableTuple correspondingTuple = (LinkTableTuple)_linkTableTuples.get(relationshipId);
            String linkTableClassName = Relationship.generateLinkTableClassname(correspondingTuple.getInternalRelationshipId());
            String deploymentPackagePrefix = getDeploymentPackage();
            if(!StringUtils.isEmpty(deploymentPackagePrefix)) {
                deploymentPackagePrefix = deploymentPackagePrefix + ".";
                linkTableClassName = deploymentPackagePrefix + linkTableClassName;
            }
            map.put(linkTableClassName,relationshipId);
        }
        return map;
    }

    /**
     * This class is used to associate the external relationship id, with the
     * internal relationship id. It also holds the datasource name and table
     * name of the link table.
     */
    static class LinkTableTuple {
        /**
         * Custom constructor for LinkTableTuple
         * @param relationshipId The non-unique custom relationship id
         * @param datasourceName The datasource name associated with the link table
         * @param tableName The table name associated with the link table
         */
        LinkTableTuple(String relationshipId,
                       String datasourceName,
                       String tableName) {
            
            // All three values are required. The internal id alone is filled in later, by the
            // merge.
            PVCUtils.assertNonEmpty("relationshipId",
                                    relationshipId);
            
            PVCUtils.assertNonEmpty("datasourceName",
                                    datasourceName);
            
            PVCUtils.assertNonEmpty("tableName",
                                    tableName);
            
            _relationshipId = relationshipId;
            _datasourceName = datasourceName;
            _tableName = tableName;
            // The internal id stays null until mergeCustomCMRInformation matches this tuple.
            _internalRelationsipId = null;
        }

        /**
         * @return The unique relationship id as provided in the ivar custom
         * deplopyment descriptor cmr element
         */
        String getRelationshipId() {
            return _relationshipId;
        }

        /**
         * @param internalRelationsipId the cmp generated relationship id which
         * coresponds to the relationship id obtained from the ivar custom deployment
         * descriptor
         */
        void setInternalRelationshipId(String internalRelationsipId) {
            // Nothing checks the argument here. Passing null makes getInternalRelationshipId throw
            // again.
            _internalRelationsipId = internalRelationsipId;
        }

        /**
         * @return The cmp generated relationship id
         * @exception IllegalArgumentException THrown if the internalRelationshipId
         * was never set
         */
        String getInternalRelationshipId() {
            if(_internalRelationsipId == null)
                throw new IllegalArgumentException("internalRelationsipId not set");
            
            return _internalRelationsipId;
        }

        /**
         * @return The datasource name associated with the link table
         */
        String getDatasourceName() {
            return _datasourceName;
        }

        /**
         * @return The table naem associated with the link table
         */
        String getTableName() {
            return _tableName;
        }

        /**
         * Return a string representation of this object
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("[relationshipId=" + _relationshipId);
            buf.append(", internalRelationshipId=" + _internalRelationsipId);
            buf.append(", datasourceName=" + _datasourceName);
            buf.append(", tableName=" + _tableName);
            buf.append("]");
            return buf.toString();
        }

        // Datasource name associated with the link table
        private String _datasourceName = null;
        // The cmp generated relationship id which coresponds to the relationship
        // id obtained from the ivar custom deployment descriptor
        private String _internalRelationsipId = null;
        // The unique relationship id as provided in the ivar custom deplopyment
        // descriptor cmr element
        private String _relationshipId = null;
        // Table name associated with the link table
        private String _tableName = null;

    }

    // The java package name of this generated cmrHelper
    private String _deploymentPackage = null;
    // A map consisting on instances of LinkTableTuple, keyed
    // by the non-unique relationship-id used by ivars for relationships
    private Map _linkTableTuples = null;
}
