/*
 * Builds the Java source of a memento class for an EJB 2.0 entity bean, returned as one string,
 * from a BMPDeploymentInfo. The constructor refuses EJB 1.1, takes the class name from Utilities
 * and caches two ordered arrays: every CMP field, and the CMP fields that isPK marks as key
 * fields. doIt then calls the section generators in a fixed order, and each appends to the same
 * buffer. The header opens the class body and the trailer closes it, so the calls in between must
 * stay between those two.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** Generates the source of a Memento class for an entity bean */
public class GenerateMemento {
  public GenerateMemento(final EJBVersion            ejbVersion,
                          final BMPDeploymentInfo    bmpDeploymentInfo) {
    // Only the EJB_1_1 value is refused; every other version passes this check.
    if (EJBVersion.EJB_1_1 == ejbVersion) {
      throw new IllegalArgumentException("Mementos generated only for " + EJBVersion.EJB_2_0);
    }

    _bmpDeploymentInfo = bmpDeploymentInfo;    
    // The descriptor is cast to EntityDD, so a BeanDD of another kind throws ClassCastException
    // here, before any field is cached.
    final EntityDD entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();

    _mementoClass = Utilities.generateMementoClassname(entityDD);

    // Factor out the cmpfields metadata reused throughout
    final Iterator cmpFields = entityDD.getCMPFieldNames().iterator();
    // Copying the names into an array fixes their order once. Every generator below then walks the
    // CMP fields in the order the descriptor's iterator gave here, which keeps equals, hashCode,
    // toString and the field list aligned.
    final List storeSet = new ArrayList();
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      storeSet.add(cmpField);
    }
    _cmpFields = (String [])storeSet.toArray(new String[0]);

    // A second pass over the same names keeps only key fields. For example, fields id, name and
    // price, with isPK true only for id, give _pkFieldsAsIvars = {id}. Only the composite-key
    // branch of generateGetPrimaryKey reads this array.
    final Iterator cmpFields2 = entityDD.getCMPFieldNames().iterator();
    final List storeSet2 = new ArrayList();
    while (cmpFields2.hasNext()) {
      final String cmpField = (String) cmpFields2.next();
      final boolean isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (isPK) {
        storeSet2.add(cmpField);
      }
    }

    _pkFieldsAsIvars = (String[])storeSet2.toArray(new String[0]);
  }
  
  /**
   * Each call builds the whole source again in a fresh buffer, so calling it twice yields two full
   * class texts whose header date stamps can differ.
   */
  public String doIt () {
    final StringBuffer buf = new StringBuffer();
    generateHeader(buf);
    generateCtor(buf);
    generateCopyFromBean(buf);
    generateGetPrimaryKey(buf);
    generateToString(buf);
    generateEquals(buf);
    generateHashcode(buf);
    generateIvars(buf);
    generateTrailer(buf);
    return(buf.toString());
  }

  /**
   * Emits one append per CMP field, each writing name=value followed by a comma and a space. For
   * bean Order with fields id and name, the generated method prints something like Order: [id=1,
   * name=x, ].
   */
  protected void generateToString(StringBuffer buf) {
   final EntityDD entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();
    final String ejbName = entityDD.getEJBName();
    buf.append("  /** Override base class implementation\n  */"+ "\n");
    buf.append("  public String toString()" + "\n");
    buf.append("  {" + "\n");
    buf.append("    final StringBuffer sb = new StringBuffer();" + "\n");
    buf.append("    sb.append (" + "\"" + ejbName  
                + ": [" + "\"" + ")" + ";" + "\n");

    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      buf.append(  new StringBuffer("    sb.append(\""  )    .append(cmpField    )    .append("=\" + ")
                 .append(cmpField    )    .append("+")    .append("\"")    .append(", "  )    .append("\""  )    .append(");").append("\n").toString());
    }
    buf.append("    sb.append (" + "\"" + "]" + "\"" + ")" + ";" + "\n");
    buf.append("\n" + "    return(sb.toString());" + "\n");
    buf.append("  }" + "\n\n");
  }

  /**
   * The emitted body starts result at 0 and feeds it, one CMP field at a time, through
   * HashUtils.hashCode(result, field). It uses the same fields, in the same order, that the
   * generated equals compares.
   */
  public void generateHashcode(StringBuffer buf) {
    buf.append("  // Default override of Hashcode()\n" +
    "  // If Memento is too complex, you had better simplify this implementation"  + "\n"); 
    buf.append("  public int hashCode() {" + "\n");
    buf.append("    // Otherwise we'd break the 'Synchronization with Equality' rule" + "\n");
    buf.append("    int result = 0;" + "\n");
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      buf.append(  new StringBuffer("    result = "  )    .append("HashUtils.hashCode("  ).append("result")    .append(", "  )    .append(cmpField    )    .append(");").append("\n").toString());
    }
    buf.append("\n" + "    return (result);" + "\n");
    buf.append("  }" + "\n\n");
  }
  
  /**
   * Emits a set call on the bean for each CMP field that isPK does not mark. For field price it
   * writes bean.setPrice(price);. Key fields get no setter line, and the setter name is set plus
   * StringUtils.capitalize of the field name.
   */
  protected void generateCopyFromBean(final StringBuffer buf) {
    final EntityDD entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();
    final String ejbName = entityDD.getEJBName();
    buf.append(  "  // Copy all state except pk state -- cannot! -- to bean" + "\n");
    buf.append(  new StringBuffer("  public void copyStateToEntityBean (final "  )    .append(ejbName    )    .append(  " bean)").append("\n").toString());
    buf.append("  {" + "\n");
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();

      final boolean isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (!isPK) {
        final String setterMethod = new StringBuffer().append("set").append(StringUtils.capitalize(cmpField)).toString();
        buf.append(  new StringBuffer("    bean."  )    .append(setterMethod    )    .append("("  ).append(cmpField)    .append(  ");").append("\n").toString());
      }
    }
    buf.append(  "  }" + "\n\n");
  }

  /**
   * The emitted constructor takes the bean, typed by its EJB name, and reads every CMP field
   * through its getter, key fields included. For example, field id gives id = bean.getId();.
   */
  protected void generateCtor(final StringBuffer buf) {
    final EntityDD entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();
    final String ejbName = entityDD.getEJBName();

    buf.append(  "  // Ctor from Entity Bean" + "\n");
    buf.append(  new StringBuffer("  public "  )    .append(_mementoClass    )    .append("("  ).append("final "    )    .append(ejbName    )    .append(  " bean)" ).append("\n").toString());
    buf.append(  "  {" + "\n");
    buf.append("    // load my ivars from bean state" + "\n");

    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      final String getterMethod = new StringBuffer().append("get").append(StringUtils.capitalize(cmpField)).toString();
      buf.append(  new StringBuffer("    "  )    .append(cmpField    )    .append(" = "  ).append("bean."    )    .append(getterMethod    )    .append(  "();"    ).append("\n").toString());
    }
    buf.append(  "  }" + "\n\n");
  }

  // Handles the two cases: composite key vs single pk field
  protected void generateGetPrimaryKey(final StringBuffer buf) {
    buf.append("  // Implement Memento interface"  + "\n");
    buf.append("  public Object getPrimaryKey()" + "\n");
    buf.append("  {" + "\n");
    final EntityDD entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();
    // A non-null primary-key field name in the descriptor selects the single-field branch, which
    // just returns that field. With no such name, the generated code creates the key class with
    // its no-argument constructor and fills it field by field.
    final boolean isPrimKeyFieldName = (entityDD.getPrimaryKeyFieldName() != null);
    if (!isPrimKeyFieldName) {
      final String keyClass = entityDD.getPrimaryKeyClassName();
      buf.append("    // create default key, and sets its (public) ivars from" + "\n");
      buf.append("    // my corresponding ivars" + "\n");
      // For key class OrderKey with key fields id and line, this emits final OrderKey key = new
      // OrderKey(); key.id = id; key.line = line; return (key);.
      buf.append(  new StringBuffer("    final "  )    .append(keyClass    )    .append(" key =").append("\n").toString());
      buf.append(  new StringBuffer("      new "  )    .append(keyClass    )    .append(  "();"   ).append("\n\n").toString());

      final Iterator pkFieldsAsIvarsIterator = ArrayUtils.getIterator(_pkFieldsAsIvars);
      while (pkFieldsAsIvarsIterator.hasNext()) {
        final String name = (String) pkFieldsAsIvarsIterator.next();
        buf.append(  new StringBuffer("    key."  )    .append(name    )    .append(" = "  ).append(name    )    .append(  ";"    ).append("\n").toString());
      }
      buf.append("    return (key);\n" +
                "  }"  + "\n\n");
      // Returning here keeps the single-field text below from being appended after the
      // composite-key method.
      return;
    }
    // else: It has a single pk field so:
    buf.append("    // non-composite primary key" + "\n");
    // Single-field case: for primary-key field id, the emitted body is just return (id);.
    buf.append(  new StringBuffer("    return ("  ).append(entityDD.getPrimaryKeyFieldName()    ).append(");"    ).append("\n").append("  "  ).append("}"    ).append("\n\n").toString());
  }

  protected void generateEquals(StringBuffer buf) {
    buf.append(  "  // Default override of equals()\n" +
    "  // Implements a 'field-diff' across the set of ivars\n" +
    "  //\n" +
    "  // Note!  If one of the ivars is an array, you'll need to add code!\n" +
    "  // This applies to any ivar class that doesn't properly implement equals"
    + "\n");
    buf.append("  public boolean equals(final Object otherObj) {" + "\n");
    buf.append("    boolean equal;"
                + "\n\n"
  
                + "    if (this == otherObj)"
                + "\n"
  
                + "      equal = true;"
                + "\n"
                + "    // Is a direct subclass of Object, so ..."
                + "\n"
                + "    else if (null == otherObj)"
                + "\n"
  
                + "      equal = false;"
                + "\n"
                + "    else if (otherObj.getClass() == getClass()) {"
                + "\n"
                );
                
    // The cast is emitted only inside the branch where otherObj has exactly this class, so it
    // cannot fail when the generated code runs.
    buf.append(new StringBuffer("      " + _mementoClass + " otherMemento = ").toString());
    buf.append(new StringBuffer("("  ).append(_mementoClass    ).append(") otherObj;"    ).append("\n\n").toString());
    buf.append(  "      // Start comparing the memento's fields" + "\n");

    final Iterator cmpFields = ArrayUtils .getIterator(_cmpFields);
    // emittedIvar turns prefix into else after the first field. The per-field tests then chain
    // into one if/else-if ladder that stops at the first differing field, and the closing else
    // below sets equal to true only when no test fired.
    boolean emittedIvar = false;
    String prefix = "";
    
    while (cmpFields.hasNext()) {
      final String cmpField = (String)cmpFields.next();
      final String javaType = _bmpDeploymentInfo.getJavaType(cmpField);
      if (emittedIvar)
        prefix = "else ";
        
      // Types that Reflector.isPrimitive accepts are compared with != and all others go through
      // PVCUtils.equals. For example, an int count gives if (count != otherMemento.count).
      final boolean isPrimitive = Reflector.isPrimitive(javaType);
      if (isPrimitive) {
        buf.append(  new StringBuffer("      "  )    .append(prefix).append("if ("  ).append(cmpField    )    .append(" != otherMemento."       )
                    .append(cmpField)    .append(")"  ).append("\n").toString());
        buf.append("        equal = false;"
                      + "\n");
      }
      else {
        buf.append(  new StringBuffer("      "  )    .append(prefix).append("if (!(PVCUtils.equals("  ).append(cmpField    )    .append(", otherMemento."       )
                    .append(cmpField)    .append(   ")))"   ).append("\n").toString());
        buf.append("        equal = false;" + "\n");
      }
      emittedIvar = true;
    }

    buf.append(                "      else"
                + "\n"
                + "        equal = true;   // all fields match!"
                + "\n"
                + "    }"
                + "\n"
                + "    else"
                + "\n"
                + "      equal = false;"
                + "\n\n" 
                + "\n    return (equal);"
                + "\n"
                + "  }"
                + "\n\n"
                );
  }

  /**
   * Opens the class. It writes the date stamp, the package from the deployment info and three
   * imports: Memento for the implements clause, HashUtils for the generated hashCode and PVCUtils
   * for the generated equals. It ends with the opening brace that generateTrailer later closes.
   */
  protected void generateHeader(final StringBuffer buf) {
    // tool identification stamp
    buf.append("//" + "\n");

    buf.append(  new StringBuffer("// GENERATED FILE [").append(new Date()).append("]").append("\n").toString());
    buf.append(  new StringBuffer("// Created by ").append(getClass().getName()).append("\n\n").toString());

    final EntityDD beanDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();

    // generate class, ctor definition, JavaDoc commments
    buf.append("package ");
    buf.append(  new StringBuffer(String.valueOf(_bmpDeploymentInfo.getDeploymentPackage())).append(";").append("\n\n").toString());
    buf.append("import com.ibm.oats.disco.Memento;" + "\n");
    buf.append("import com.ibm.pvc.txncontainer.internal.util.HashUtils;" + "\n");

    buf.append("import com.ibm.pvc.txncontainer.internal.util.PVCUtils;" + "\n\n");

    buf.append(  new StringBuffer("public class "  )    .append(_mementoClass    )    .append("\n" )    .append(    "  "    )    .append(" implements Memento").append("\n").toString());
    buf.append(  "{"  + "\n");
  }

  protected void generateTrailer(final StringBuffer buf) {
    buf.append("}\n\n");
  }

  /**
   * Field declarations are emitted after all the methods that use them, which Java allows inside a
   * class body.
   */
  protected void generateIvars(final StringBuffer buf) {
    buf.append(  "  // ============================================================="
           + "\n"
           + "  // ivars"
           + "\n");

    generateCMPIvars(buf);
    buf.append(  "  // ============================================================="
           + "\n");
  }
  
  // Generates user-provided fields
  protected void generateCMPIvars(final StringBuffer buf) {
    final Iterator cmpFields = ArrayUtils .getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String)cmpFields.next();
      // Each CMP field becomes a private field whose type is the text getJavaType returns, e.g.
      // private java.lang.String  name;.
      final String javaType = _bmpDeploymentInfo.getJavaType(cmpField);
      buf.append(  new StringBuffer("  private "  )    .append(javaType)    .append("  "        )
                 .append(cmpField)    .append(";").append("\n").toString());
    }
  }
  
  /**
   * The two arrays are set once by the constructor and only read afterwards, so the generators can
   * run in any order without changing which fields they see.
   */
  private BMPDeploymentInfo _bmpDeploymentInfo = null;
  private String[] _cmpFields = null;
  private String _mementoClass = null;
  private String[] _pkFieldsAsIvars = null;
}
