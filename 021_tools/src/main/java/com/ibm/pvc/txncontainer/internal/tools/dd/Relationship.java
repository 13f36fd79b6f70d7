/*
 * Describes one direction of a container-managed relationship: a source entity bean whose CMR
 * field refers to a target bean. A bidirectional pair is two of these objects, linked by calling
 * setConverseRelationship on each one. That call must come before getExternalId or
 * getConverseRelationship on a bidirectional side, or they throw. Equality covers only the two
 * bean names, the type and the direction. The static helpers check cmr-field-type values and
 * derive link table class names from relationship ids.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.HashUtils;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;

public class Relationship
{
  /**
   * Primary constructor
   */
  public Relationship (final String sourceEJB,
                       final String targetEJB,
                       final boolean unidirectional,
                       final RelationshipType type,
                       final CMRField cmrField,
                       final String relationshipId,
                       final boolean doesSourceEJBPlayRole1,
                       final boolean doesRemovalOfSourceTriggerCascadeDelete,
                       final boolean doesRemovalOfTargetTriggerCascadeDelete)
  {
    // Source, target, CMR field and id are required; the type may be null, and the cascade flags
    // are taken as given.
    PVCUtils.assertNonEmpty ("sourceEJB", sourceEJB);
    PVCUtils.assertNonEmpty ("targetEJB", targetEJB);
    if (cmrField == null)
      throw new IllegalArgumentException ("null cmrField");
    PVCUtils.assertNonEmpty ("relationshipId", relationshipId);
    _sourceEJB          = sourceEJB;
    _targetEJB          = targetEJB;
    _unidirectional     = unidirectional;
    _type               = type; // may be null
    _cmrField           = cmrField;
    _relationshipId     = relationshipId;
    _doesSourceEJBPlayRole1 = doesSourceEJBPlayRole1;
    _doesRemovalOfSourceTriggerCascadeDelete = doesRemovalOfSourceTriggerCascadeDelete;
    _doesRemovalOfTargetTriggerCascadeDelete = doesRemovalOfTargetTriggerCascadeDelete;
    _externalId         = null; // set lazily by getExternalId()
    _converseRelationship = null; // set later via setConverseRelationship()
  } // end constructor

  public boolean isUniDirectional()
  {
    if (_unidirectional)
      return true;
    else
      return false;
  }

  public String getSourceEJB()
  {
    return _sourceEJB;
  }

  public String getTargetEJB()
  {
    return _targetEJB;
  }

  public RelationshipType getType()
  {
    return _type;
  }

  public CMRField getCMRField()
  {
    return _cmrField;
  }

  public boolean doesRemovalOfSourceTriggerCascadeDelete()
  {
    return _doesRemovalOfSourceTriggerCascadeDelete;
  }

  public boolean doesRemovalOfTargetTriggerCascadeDelete()
  {
    return _doesRemovalOfTargetTriggerCascadeDelete;
  }

  /**
   * The result is cached on first use and never rebuilt. Both sides of a pair give the same id.
   * For example, Order with field items (role 1) toward LineItem with field order gives
   * "Order.LineItem.items.order". Read from the LineItem side, it puts target, source, converse
   * field, then own field, which is the same string. A one-way relationship where the source plays
   * role 2 gives "Target.Source.field".
   */
  public String getExternalId()
  {
    if (_externalId == null)
    {
      final StringBuffer buf = new StringBuffer();
      if (doesSourceEJBPlayRole1())
      {
        buf.append (getSourceEJB()).append ('.').append (getTargetEJB()).append ('.');
        // Appending the CMRField object uses its toString, which returns its name.
        buf.append (getCMRField());
        if (! isUniDirectional())
          buf.append ('.').append (getConverseRelationship().getCMRField());
      }
      else
      {
        buf.append (getTargetEJB()).append ('.').append (getSourceEJB());
        if (! isUniDirectional())
          buf.append ('.').append (getConverseRelationship().getCMRField());
        buf.append ('.');
        buf.append (getCMRField());
      }
      _externalId = buf.toString();
    }
    return _externalId;
  }

  public String getId()
  {
    return _relationshipId;
  }

  public boolean doesSourceEJBPlayRole1()
  {
    return _doesSourceEJBPlayRole1;
  }

  /**
   * A declared cmr-field-type, such as java.util.Set, wins. Otherwise the accessor type is the
   * target bean's local interface. The target must be an entity bean descriptor, or the cast
   * fails, and it must have a local interface, or this throws.
   */
  public String getAccessorType (final DeploymentDescriptor dd)
  {
    final CMRField cmrField = getCMRField();
    final String cmrFieldType = cmrField.getType();
    if (cmrFieldType != null)
      return cmrFieldType;

    final String targetEJB = getTargetEJB();
    final EntityDD targetEJBDD = (EntityDD)dd.getBeanDD (targetEJB);
    final String localInterface = targetEJBDD.getLocal();
    if (localInterface == null)
    {
      throw new IllegalArgumentException (new StringBuffer().append ("Relationship's target ").append (targetEJB)
                                                            .append (" does not have a local interface").toString());
    }
    return localInterface;
  }

  /**
   * If this Relationship is bi-directional, this method will return the opposite Relationship,
   * i.e. the Relationship describing the other side.
   * Throws an exception if a bi-directional relationship's converse has not been set yet.
   */
  public Relationship getConverseRelationship()
  {
    // A one-way relationship always returns null here.
    if ((! isUniDirectional() &&  _converseRelationship == null)
    )
      throw new IllegalArgumentException ("Converse relationship of a bi-directional relationship has not yet been set");
    return _converseRelationship;
  }

  /**
   * If this Relationship is bi-directional, this method will set the converse Relationship.
   * An attempt to set a non-null converse on a uni-directional relationship results in an exception.
   */
  public void setConverseRelationship (final Relationship converseRelationship)
  {
    // Only this side is set; the converse object needs its own call to point back. A one-way
    // relationship accepts only null, and a bidirectional one accepts only non-null.
    if (isUniDirectional())
    {
      if (converseRelationship != null)
        throw new IllegalArgumentException ("A uni-directional relationship may not have a converse relationship");
      _converseRelationship = null;
    }
    else
    {
      if (converseRelationship == null)
        throw new IllegalArgumentException ("A bi-directional relationship must have a non-null converse relationship");
      _converseRelationship = converseRelationship;
    }
  }

  /** Needed in List.contains(), etc; also useful in general */
  public boolean equals (final Object otherObj)
  {
    // Compares by exact class, so an instance of a subclass never equals a Relationship. The CMR
    // field, the id, the cascade flags and the converse are ignored, so two relationships that
    // differ only in those count as equal.
    final boolean equal; // result
    if (this == otherObj)
      equal = true; // shortcut
    else if (otherObj == null)
      equal = false;
    else if (otherObj.getClass() == getClass())
    {
      final Relationship otherRelationship = (Relationship)otherObj;

      if (! PVCUtils.equals (_sourceEJB, otherRelationship._sourceEJB))
      {
        equal = false;
      }
      else if (! PVCUtils.equals (_targetEJB, otherRelationship._targetEJB))
        equal = false;
      else if (_type != otherRelationship._type) // careful - null can be legit value
        equal = false;
      else if (_unidirectional != otherRelationship._unidirectional)
        equal = false;
      else
        equal = true;
    }
    else
      equal = false;

    return equal;
  }

  /** Needed in List.contains(), etc; also useful in general */
  public int hashCode()
  {
    // Uses exactly the four fields that equals compares, so equal relationships get equal hash
    // codes.
    int result = 0;
    result = HashUtils.hashCode (result, _sourceEJB);
    result = HashUtils.hashCode (result, _targetEJB);
    result = HashUtils.hashCode (result, _unidirectional);
    result = HashUtils.hashCode (result, _type);
    return result;
  }

  public String toString()
  {
    final StringBuffer buf = new StringBuffer();
    buf.append ("Relationship=[");
    buf.append ("_sourceEJB=");buf.append (_sourceEJB);
    buf.append (", _targetEJB=");buf.append (_targetEJB);
    buf.append (", type=");buf.append (_type);
    buf.append (", isUniDirectional=");buf.append (_unidirectional);
    buf.append (", doesRemovalOfSourceTriggerCascadeDelete=");buf.append (_doesRemovalOfSourceTriggerCascadeDelete);
    buf.append (", doesRemovalOfTargetTriggerCascadeDelete=");buf.append (_doesRemovalOfTargetTriggerCascadeDelete);
    buf.append ("]");
    return buf.toString();
  }

  // Special class for representing the element
  // <cmr-field><cmr-field-name></cmr-field>

  public static class CMRField
  {
    /**
     * The name must be non-empty. A null type means the field's accessor type is the target bean's
     * local interface; see getAccessorType.
     */
    CMRField (final String name, final String type)
    {
      PVCUtils.assertNonEmpty ("name", name);
      _name = name;
      _type = type;
    }

    public String getName()
    {
      return _name;
    }

    public String getType()
    {
      return _type; // may be null
    }

    /**
     * One-shot: a second call throws, even with the same relationship.
     */
    void setParentRelationship (final Relationship relationship)
    {
      if (_relationship != null)
        throw new IllegalStateException (new StringBuffer().append ("Relationship reference already set to ").append (_relationship).toString());
      _relationship = relationship;
    }

    public Relationship getParentRelationship()
    {
      return _relationship;
    }

    public String toString()
    {
      return getName();
    }

    /**
     * When no type is declared it prints the target bean's name, which shows as null if the parent
     * relationship has not been set yet.
     */
    public String info()
    {
      final StringBuffer buf = new StringBuffer();
      buf.append ("CMRField=[");
      buf.append ("relationship="); buf.append (_relationship);
      buf.append ("name ="); buf.append (getName());
      buf.append (", type=");
      if (getType() != null)
        buf.append (getType());
      else
      {
        String targetEJB = null;
        if (_relationship != null)
        {
          targetEJB = _relationship.getTargetEJB();
        }
        buf.append (new StringBuffer().append ("Local Iface of ").append (targetEJB).toString());
      }
      buf.append ("]");
      return buf.toString();
    }

    private String _name       = null;
    private Relationship _relationship = null;
    private String _type       = null; // may be null
  }
  ////////////end static innerClass CMRField////////////////

  /**
   * Takes a look at the cmr-field-type as originally found in the
   * XML and error checks to make sure it is Collection or Set.
   */
  static void validateCMRFieldType (final String cmrFieldTypeValue)
  {
    // Exact string match only: "java.util.List" is rejected, and so is null, because equals(null)
    // is false.
    if (! (COLLECTION).equals (cmrFieldTypeValue)
     &&  ! (SET).equals (cmrFieldTypeValue)
    )
    {
      throw new IllegalArgumentException (new StringBuffer().append ("Illegal cmr-field-type value: ")
                                                            .append (cmrFieldTypeValue)
                                                            .toString());
    }
  }

  /**
   * Given a Relationship, generate the classname for its Link Table class.
   */
  public static String generateLinkTableClassname (final Relationship relationship)
  {
    return generateLinkTableClassname (relationship.getId());
  }

  /**
   * Appends a fixed suffix to the id; for example, id "R1" gives "R1LinkTable".
   */
  public static String generateLinkTableClassname (final String relationshipId)
  {
    return new StringBuffer ().append (relationshipId).append ("LinkTable").toString();
  }

  /**************** INSTANCE VARIABLES ****************************/

  public static final String COLLECTION = "java.util.Collection";
  public static final String SET        = "java.util.Set";

  private CMRField _cmrField            = null;
  // Only a bi-directional relationship has a non-null _converseRelationship

  private Relationship _converseRelationship = null;
  private boolean _doesSourceEJBPlayRole1;
  private boolean _doesRemovalOfSourceTriggerCascadeDelete;
  private boolean _doesRemovalOfTargetTriggerCascadeDelete;
  /**
   * Cache for getExternalId, filled on the first call.
   */
  private String _externalId           = null;
  private String _relationshipId       = null;
  private String _sourceEJB            = null;
  private String _targetEJB            = null;
  private RelationshipType _type       = null;
  private  boolean _unidirectional     = false;
} // end Relationship
