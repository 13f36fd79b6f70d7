package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class encapsulates the process of determining the relationships
 * between EJBs, as described by an <code>EJB-Jar</code> XML deployment
 * descriptor (DD).
 * <p>
 * Note: the helper methods in this class that operate upon
 * ejb-name (EJB name) values -- e.g., <code>getCMRField(String,String)</code> --
 * are case sensitive.
 * 
 * @see com.ibm.pvc.txncontainer.internal.tools.dd.Relationship
 */
public class Relationships 
{

    /**
     * Construct an instance.
     * @param topNode the node whose <code>ejb-relation</code> children
     * are turned into <code>Relationship</code> instances.
     */
    public Relationships(Node topNode)
    {
	_relationships = new HashSet();
	NodeList children = topNode.getChildNodes();
	int length = children.getLength();
	int numberOfProcessedEJBRelations = 0;
	// Non-element children are skipped, so only ejb-relation element children count toward the
	// relationship ids.
	for (int index = 0; index != length; index++) {
	    Node child = children.item(index);
	    // Handle children which are not XML
	    // elements (white space, text contents, etc.)
	    if (child.getNodeType() != Node.ELEMENT_NODE) continue;
	    String childElementName = child.getNodeName();
	    if ("ejb-relation".equals(childElementName)) {
		try {
		    // Incremented before the call, so ids start at "R1" and count only ejb-relation
		    // elements, in document order. Every exception from one subtree becomes an
		    // IllegalArgumentException, which stops the whole construction.
		    numberOfProcessedEJBRelations++;
		    // Create the relationship instances for the
		    // current ejb-relation subtree.
		    extractAndInsertRelationships(_relationships, child, numberOfProcessedEJBRelations);
		} catch (Exception e) {
		    throw new IllegalArgumentException("Problem building Relationship instances: " +
						       PVCUtils.dumpTrace(e));
		}
	    }
	}
    }
    

    /**
     * Return an unordered <code>Iterator</code> of <code>Relationship</code>
     * instances.
     */
    public Iterator getRelationshipIterator()
    {
	return _relationships.iterator();
    }

    
    /**
     * Return the <code>Relationship</code>s whose source matches
     * the specified EJB name.
     * Note that this method must be passed only <i>source</i> EJB names.
     * @see #getRelationships(String,String) getRelationships(String,String)
     * @see #getParticipatingRelationships(String) getParticipatingRelationships(String)
     *
     * @param sourceEJB must not be <code>null</code> or "empty".
     */
    public Set getRelationships(String sourceEJB)
    {

	// Matching is case sensitive and only on the source side; an EJB appearing only as a target
	// yields an empty set.
	PVCUtils.assertNonEmpty("sourceEJB", sourceEJB);

	Set retVal = new HashSet();
	Iterator iterator = getRelationshipIterator();

	while (iterator.hasNext()) {

	    Relationship relationship = (Relationship) iterator.next();
	    String theSourceEJB = relationship.getSourceEJB();

	    if (sourceEJB.equals(theSourceEJB)) {
		retVal.add(relationship);
	    }
	    
	}

	return retVal;
	
    }
    
    /**
     * Returns the <code>Relationship</code>s in which a specified EJB -- which
     * need not be the <i>source</i> EJB -- participates, either as source
     * or as target.
     * At most one <code>Relationship</code> is returned per external ID.
     * 
     * @param participatingEJB must not be <code>null</code> or "empty".
     * @return <code>Relationship</code>s with the same participating EJB
     *   (either forward or reverse direction).
     */
    public Set getParticipatingRelationships(String participatingEJB)
    {

	PVCUtils.assertNonEmpty("participatingEJB", participatingEJB);

	Set retVal = new HashSet();

	// Keep track of relationship external IDs encountered so that
	// each external ID contributes only one Relationship.
	Set externalIdSet = new HashSet();
	Iterator iterator = getRelationshipIterator();

	while (iterator.hasNext()) {

	    Relationship relationship = (Relationship) iterator.next();
	    String externalId = relationship.getExternalId();

	    // _relationships is a HashSet, so iteration order is unspecified. When two Relationships
	    // share an external id, which one is returned is not fixed.
	    if (externalIdSet.contains(externalId)) continue;
	    
	    String theSourceEJB = relationship.getSourceEJB();
	    String theTargetEJB = relationship.getTargetEJB();

	    if (participatingEJB.equals(theSourceEJB)) {
		retVal.add(relationship);
		externalIdSet.add(externalId);
	    } else if (participatingEJB.equals(theTargetEJB)) {
		retVal.add(relationship);
		externalIdSet.add(externalId);
	    }
	    
	}

	return retVal;

    }

    
    /**
     * Return the <code>Relationship</code>s for the associated
     * <code>sourceEJB</code> and <code>targetEJB</code>.
     *
     * @param sourceEJB must not be <code>null</code> or "empty".
     * @param targetEJB must not be <code>null</code> or "empty".
     */
    public Set getRelationships(String sourceEJB, String targetEJB)
    {

	PVCUtils.assertNonEmpty("sourceEJB", sourceEJB);
	PVCUtils.assertNonEmpty("targetEJB", targetEJB);

	Set retVal = new HashSet();
	Iterator iterator = getRelationshipIterator();

	while (iterator.hasNext()) {

	    Relationship relationship = (Relationship) iterator.next();
	    String theSourceEJB = relationship.getSourceEJB();
	    String theTargetEJB = relationship.getTargetEJB();

	    if (sourceEJB.equals(theSourceEJB) &&
		targetEJB.equals(theTargetEJB)) {
		retVal.add(relationship);
	    }
	    
	}

	return retVal;
	
    }
    
    /**
     * Return the Relationship object associated with the cmr-field
     * declared by the specified source EJB.
     *
     * @param sourceEJB must not be <code>null</code> or "empty".
     * @param cmrFieldName must not be <code>null</code>.
     * @return <code>Relationship</code> if found; otherwise, <code>null</code>.
     * @see #getTargetEJB(String,String)
     * @see #getCMRField(String,String)
     */
    public Relationship getRelationship(String sourceEJB, String cmrFieldName)
    {

	Relationship retVal = null;
	// sourceEJB is checked inside getRelationships, so null or empty throws from there.
	Iterator iter = getRelationships(sourceEJB).iterator();

	while (iter.hasNext()) {

	    Relationship relationship = (Relationship) iter.next();
	    // Every stored Relationship was built with a non-null CMRField, so getCMRField() can be
	    // dereferenced here. cmrFieldName is only dereferenced once some relationship matches
	    // sourceEJB.
	    Relationship.CMRField cmrField = relationship.getCMRField();
	    String theName = cmrField.getName();

	    // The first match wins; no uniqueness of cmr-field names per source EJB is enforced.
	    if (cmrFieldName.equals(theName)) {
		retVal = relationship;
		break;
	    }

	}	

	return retVal;
	
    }
    
    /**
     * Return the <code>CMRField</code> object associated with the
     * cmr-field name.
     *
     * @param ejbName must not be <code>null</code> or "empty".
     * @param cmrFieldName must not be <code>null</code>.
     * @return <code>CMRField</code> if found; otherwise, <code>null</code>.
     * @see #getTargetEJB(String,String)
     * @see #getRelationship(String,String)
     */
    public Relationship.CMRField getCMRField(String ejbName, String cmrFieldName)
    {

	Relationship.CMRField retVal = null;

	Relationship relationship = getRelationship(ejbName, cmrFieldName);
	if (relationship != null) {
	    retVal = relationship.getCMRField();
	}

	return retVal;
	
    }

    /**
     * Return the target EJB associated with the cmr-field and EJB names.
     * 
     * @param sourceEJB must not be <code>null</code> or "empty".
     * @param cmrFieldName must not be <code>null</code>.
     * @return the target `ejb-name' if found; otherwise, <code>null</code>.
     * @see #getRelationship(String,String)
     * @see #getCMRField(String,String)
     */
    public String getTargetEJB(String sourceEJB, String cmrFieldName)
    {

	String targetEJB = null;
	   
	Relationship.CMRField cmrField = getCMRField(sourceEJB, cmrFieldName);
	if (cmrField != null) {
	    Relationship parentRelationship = cmrField.getParentRelationship();

	    // Fields built by extractAndInsertRelationships always get their parent set right after
	    // construction. This throw only fires for a CMRField whose parent was never set.
	    if (parentRelationship == null) {
		throw new IllegalArgumentException("Found cmr-field " + cmrFieldName +
						   " associated with " + sourceEJB +
						   " but no associated Relationship instance.");
	    }

	    targetEJB = parentRelationship.getTargetEJB();
	}

	return targetEJB;
	
    }


    /**
     * Construct the relationships for the current ejb-relation subtree
     * and add them to the relationship set.
     * One <code>Relationship</code> is created for each
     * <code>ejb-relationship-role</code> that has a <code>cmr-field</code>;
     * a relationship with only one such role is unidirectional.
     * <p>
     * The XML is assumed to be well-formed; however, validity checking
     * is performed as more information becomes available.
     */
    void extractAndInsertRelationships(Set relationships, Node top, int numberOfProcessedEJBRelations)
    {
	
	Node relationshipRole1 = null;
	Node relationshipRole2 = null;

	NodeList children = top.getChildNodes();

	int index = 0;
	int length = children.getLength();
	while (index < length) {

	    Node child = children.item(index);
	    index++;

	    // Handle children which are not XML
	    // elements (white space, text contents, etc.)
	    if (child.getNodeType() != Node.ELEMENT_NODE) continue;

	    String childElementName = child.getNodeName();

	    if ("ejb-relationship-role".equals(childElementName)) {

		// Roles are taken in document order. The first found becomes the source of relationship1,
		// and a third role is rejected.
		if (relationshipRole1 == null) {
		    relationshipRole1 = child;
		} else if (relationshipRole2 == null) {
		    relationshipRole2 = child;
		} else {
		    // The DDs for ejb-relation are malformed
		    // if execution enters this branch.
		    throw new IllegalStateException("Found more than two ejb-relationship-role" +
						    " elements in a single ejb-relation");
		}
	    }
	    
	}

	// Exactly two roles are required; fewer fails here, after the scan.
	if (relationshipRole1 == null)
	    throw new IllegalStateException("Could not extract the first ejb-relationship-role");
	if (relationshipRole2 == null)
	    throw new IllegalStateException("Could not extract the second ejb-relationship-role");

	// Determine the multiplicity of each relationship-role.
	String multiplicity1 = DOMUtils.getChildThenText(relationshipRole1, "multiplicity").toLowerCase();
	validateMultiplicty(multiplicity1);

	String multiplicity2 = DOMUtils.getChildThenText(relationshipRole2, "multiplicity").toLowerCase();
	validateMultiplicty(multiplicity2);

	boolean doesRemovalOfSourceTriggerCascadeDelete = false;
	boolean doesRemovalOfTargetTriggerCascadeDelete = false;
	Node cascadeDelete1 = DOMUtils.getNode(relationshipRole1.getChildNodes(), "cascade-delete");
	Node cascadeDelete2 = DOMUtils.getNode(relationshipRole2.getChildNodes(), "cascade-delete");

	// A cascade-delete on the first role means that removing the second EJB, which is the target
	// of relationship1, deletes the first. The flags are therefore crossed here and swapped again
	// for relationship2, whose source and target are reversed.
	if (cascadeDelete1 != null) {
	    doesRemovalOfTargetTriggerCascadeDelete = true;
	}
	if (cascadeDelete2 != null) {
	    doesRemovalOfSourceTriggerCascadeDelete = true;
	}

	// Get EJB names.
	Node source1 = DOMUtils.getNode(relationshipRole1.getChildNodes(), "relationship-role-source");
	if (source1 == null)
	    throw new IllegalArgumentException("Could not find relationship-role-source" +
					       " in first ejb-relationship-role");
	String ejbName1 = DOMUtils.getChildThenText(source1, "ejb-name");
	
	Node source2 = DOMUtils.getNode(relationshipRole2.getChildNodes(), "relationship-role-source");
	if (source2 == null)
	    throw new IllegalArgumentException("Could not find relationship-role-source" +
					       " in second ejb-relationship-role");
	String ejbName2 = DOMUtils.getChildThenText(source2, "ejb-name");
	
	// Extract cmr-field name and type for *each* ejb-relationship-role.
	Relationship.CMRField firstCMRField = extractCMRField(relationshipRole1);
	Relationship.CMRField secondCMRField = extractCMRField(relationshipRole2);

	if (firstCMRField == null && secondCMRField == null) {
	    throw new IllegalStateException("No cmr-field found, in either direction," +
					    " between the first " +
					    ejbName1 + " and second " + ejbName2 + " ejbs.");
	};

	// At least one side has a cmr-field at this point. Both sides present means bidirectional, and
	// exactly one means a single unidirectional Relationship.
	boolean bidirectional = (firstCMRField != null && secondCMRField != null);

	// Each direction gets its own relationship type.
	RelationshipType relationshipType1 = deriveRelationshipType(multiplicity1, multiplicity2);
	// Example: role1 "many" and role2 "one" give relationshipType1 = ManyToOne and
	// relationshipType2 = OneToMany. Each type is seen from the source side of its direction.
	RelationshipType relationshipType2 = deriveRelationshipType(multiplicity2, multiplicity1);
	
	// Both directions of this ejb-relation share the same id.
	String relationshipId = "R" + numberOfProcessedEJBRelations;

	Relationship relationship1 = null;
	Relationship relationship2 = null;
	
	if (firstCMRField != null) {
	    relationship1 =
		new Relationship(ejbName1,
				 ejbName2,
				 (! bidirectional),
				 relationshipType1,
				 firstCMRField,
				 relationshipId,
				 true,
				 doesRemovalOfSourceTriggerCascadeDelete,
				 doesRemovalOfTargetTriggerCascadeDelete
				 );
	    firstCMRField.setParentRelationship(relationship1);
	    _relationships.add(relationship1);
	}

	if (secondCMRField != null) {
	    relationship2 =
		new Relationship(ejbName2,
				 ejbName1,
				 (! bidirectional),
				 relationshipType2,
				 secondCMRField,
				 relationshipId,
				 false,
				 doesRemovalOfTargetTriggerCascadeDelete,
				 doesRemovalOfSourceTriggerCascadeDelete
				 );
	    secondCMRField.setParentRelationship(relationship2);
	    _relationships.add(relationship2);
	}

	// Converses are linked only after both directions exist. In a unidirectional relation, the
	// single Relationship gets a null converse.
	if (relationship1 != null) {
	    relationship1.setConverseRelationship(relationship2);
	}
	
	if (relationship2 != null) {
	    relationship2.setConverseRelationship(relationship1);
	}

    }


    /**
     * Extract (if it exists) a cmr-field name and type.
     *
     * @return the <tt>cmr-field</tt> on success; otherwise <tt>null</tt>.
     */
    static Relationship.CMRField extractCMRField(Node relationshipRole)
    {

	Relationship.CMRField cmrField = null;
	Node cmrFieldNode = DOMUtils.getNode(relationshipRole.getChildNodes(), "cmr-field");

	// Roles without a cmr-field yield null.
	if (cmrFieldNode != null) {
	    
	    String cmrFieldName = DOMUtils.getChildThenText(cmrFieldNode, "cmr-field-name");
	    String cmrFieldType = DOMUtils.getChildIfExistsThenText(cmrFieldNode, "cmr-field-type");
	    
	    // Optional cmr-field-type; validated only if specified.
	    if (cmrFieldType != null) {
		Relationship.validateCMRFieldType(cmrFieldType);
	    }

	    cmrField = new Relationship.CMRField(cmrFieldName, cmrFieldType);

	}

	return cmrField;
	
    }

    /**
     * Derive the relationship type as seen from the side with
     * multiplicity <i>myMultiplicty</i>.
     */
    static RelationshipType deriveRelationshipType(String myMultiplicty,
						   String otherMultiplicity)
    {

	RelationshipType myRelationshipType = null;

	// Only "one" is checked. Any other value is treated as many, which relies on both inputs
	// having passed validateMultiplicty.
	if (ONE.equals(myMultiplicty)) {
	    if (ONE.equals(otherMultiplicity)) {
		myRelationshipType = RelationshipType.OneToOne;	
	    } else {
		myRelationshipType = RelationshipType.OneToMany;
	    }
	} else if (ONE.equals(otherMultiplicity)) {
	    myRelationshipType = RelationshipType.ManyToOne;
	} else {
	    myRelationshipType = RelationshipType.ManyToMany;
	}

	return myRelationshipType;
	
    }
    
    
    static void validateMultiplicty(String multiplictyValue)
    {

	if (ONE.equals(multiplictyValue) ||
	    MANY.equals(multiplictyValue))
	    return;

	throw new IllegalArgumentException("Illegal multiplicity value: " + multiplictyValue);

    }

    private Set _relationships = null;
        
    private final static String ONE = "one";
    public final static String MANY = "many";

    private final static Message message = Message.getInstance();
}
