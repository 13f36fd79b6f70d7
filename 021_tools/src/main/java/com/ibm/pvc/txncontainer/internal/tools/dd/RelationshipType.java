/*
 * Stands for the four relationship multiplicities as fixed constants. The constructor is private,
 * so these four are the only instances and can be compared with ==. toString gives the lowercase
 * key that fromString accepts.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.Message;

public class RelationshipType
{
  private static final String STRING_ONE_TO_ONE    = "onetoone";
  private static final String STRING_ONE_TO_MANY   = "onetomany";
  private static final String STRING_MANY_TO_ONE   = "manytoone";
  private static final String STRING_MANY_TO_MANY  = "manytomany";

  private RelationshipType (final String toStringName)
  {
    _toStringName = toStringName;
  }

  public String toString()
  {
    return _toStringName;
  }

  /**
   * Matching is case-insensitive: "OneToMany" and "ONETOMANY" both give OneToMany. A hyphenated
   * form such as "one-to-many" throws, and a null argument fails on toLowerCase.
   */
  public static RelationshipType fromString (final String relationshipTypeString)
  {
    RelationshipType retVal = null;
    final String lowerCaseString = relationshipTypeString.toLowerCase();
    if ((STRING_ONE_TO_ONE). equals (lowerCaseString))
      retVal = OneToOne;
    else if ((STRING_ONE_TO_MANY).equals (lowerCaseString))
      retVal = OneToMany;
    else if ((STRING_MANY_TO_ONE).equals (lowerCaseString))
      retVal = ManyToOne;
    else if ((STRING_MANY_TO_MANY).equals (lowerCaseString))
      retVal = ManyToMany;
    else
      throw new IllegalArgumentException (new StringBuffer().append ("Unknown RelationshipType: ").append (relationshipTypeString).toString());
    return retVal;
  }

  /////////////////////// INSTANCE VARIABLES ///////////////////////
  private static Message message = Message.getInstance();

  public final static RelationshipType OneToOne     = new RelationshipType (STRING_ONE_TO_ONE);
  public final static RelationshipType OneToMany    = new RelationshipType (STRING_ONE_TO_MANY);
  public final static RelationshipType ManyToOne    = new RelationshipType (STRING_MANY_TO_ONE);
  public final static RelationshipType ManyToMany   = new RelationshipType (STRING_MANY_TO_MANY);

  private String _toStringName   = null;
}
