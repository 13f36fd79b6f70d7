package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;

import java.util.Date;

/**
 * Emits the source of a concrete finder class that extends the user's abstract finder-helper and
 * adds the generated pkFromResultSet method.
 */
public class GenerateJDBCFinder {

  /** 
   * @pre deploymentInfo != null
   */
  public GenerateJDBCFinder(final BMPDeploymentInfo deploymentInfo) {
    _deploymentInfo = deploymentInfo;
    _deploymentPackage = deploymentInfo.getDeploymentPackage();
    // Using the Abstract Helper idiom to merge user code and tool generated JDBC Finder methods into 
    // a single class
    JDBCInfo jdbcInfo = _deploymentInfo.getJDBCInfo();
    _jdbcAbstractFinderClass = jdbcInfo.getAbstractFinderHelper();
    _jdbcFinderClass = jdbcInfo.getFinderHelper();
    // An abstract helper without a concrete class name is rejected. A concrete name with no
    // abstract helper is accepted; doIt then produces nothing.
    if  (_jdbcAbstractFinderClass != null  &&  _jdbcFinderClass == null)
      throw new IllegalArgumentException(message.getString(MID.ERR_NO_FINDER, _jdbcAbstractFinderClass));

    final EntityDD beanDD = (EntityDD) _deploymentInfo.getBeanDD();
  }
  
  /**
   * Returns null when no abstract finder-helper class was supplied.
   */
  public String doIt() {
    // Callers must handle null, meaning no finder source is written for this bean.
    if (_jdbcAbstractFinderClass == null)
      return(null);
    final StringBuffer buf = new StringBuffer();
    generateHeader(buf);
    generateCtor(buf);
    generateMethods(buf);
    generateTrailer(buf);
    return (buf.toString());
  }

  protected void generateHeader(final StringBuffer buf) {
    // tool identification stamp
    buf.append("//" + "\n");
    // The stamp holds the current date, so output differs between runs even for identical input.
    buf.append(  new StringBuffer("// GENERATED FILE [").append(new Date()).append("]").append("\n").toString());
    buf.append(  new StringBuffer("// Created by ").append(getClass().getName()).append("\n\n").toString());
    // generate class, ctor definition, JavaDoc commments
    buf.append("package ");
    buf.append(  new StringBuffer(String.valueOf(_deploymentPackage)).append(";").append("\n\n").toString());
    generateImportStatements(buf);
    buf.append("\n" + _classComment + "\n\n");
    // Emits "public class <finder>", then "   extends <abstract helper>" on the next line.
    buf.append(  new StringBuffer("public class ").append(_jdbcFinderClass).append("\n"   )
                 .append(    "  "      )    .append(" extends "     ).append(_jdbcAbstractFinderClass).append("\n"   )
                 .append("  "    ).append("\n").toString());
    buf.append("{\n"  );
  }

  /*
   * This method exists so it may be overridden by subclasses, to add
   * container-specific import statements.
   */
  protected void generateImportStatements(StringBuffer buf) {
    // Hook, overridden by container-specfic subclasses, for
    // generating container-specific imports
    generateContainerImports(buf);
    // These imports are non-container-specific.
    generateNonContainerImports(buf);
  }

  protected void generateNonContainerImports(StringBuffer buf) {
    buf.append("import com.ibm.pvc.txncontainer.BaseJDBCFinder;\n");
    buf.append("import com.ibm.pvc.txncontainer.DataSourceHome;\n");
    buf.append("import java.sql.ResultSet;\n");
    buf.append("import java.sql.SQLException;\n");

  }
  
  /*
   * This method exists so it may be overridden by subclasses, to add
   * container-specific import statements.
   */
  protected void generateContainerImports(StringBuffer buf) {
  }

  // method generators

  protected void generateCtor(final StringBuffer buf) {
    // The generated constructor forwards (home, tableName) to super, so the abstract helper must
    // declare a constructor with those two parameters.
    buf.append(  new StringBuffer("  ").append(_jdbcFinderClass).append("(final DataSourceHome home, final String tableName)").append("\n").toString());
    buf.append("  {\n");
    buf.append("    super(home, tableName);\n");
    buf.append("  }\n\n");
  }

  /** Entry point for method text generators
   */
  protected void generateMethods(final StringBuffer buf) {
    buf.append("  public Object pkFromResultSet(final ResultSet resultSet)" + "\n");
    buf.append("    throws SQLException" + "\n");
    buf.append("  {" + "\n");
    // The emitted snippet must declare a local named key, which the next line returns.
    Utilities.generatePKFromResultSet(buf, "    ", _deploymentInfo, NULL_DBCOLUMN_PREFIX);
    buf.append("    return (key);" + "\n");
    buf.append("  }" + "\n\n");
  }

  protected void generateTrailer(final StringBuffer buf) {
    buf.append("}\n\n");
  }

  protected static final String NULL_DBCOLUMN_PREFIX = null;

  // ivars
  private String _deploymentPackage = null;
  // provider's finder helper
  private String _jdbcAbstractFinderClass = null;
  private String _jdbcFinderClass = null;
  private BMPDeploymentInfo _deploymentInfo = null;

  // JavaDoc helpers
  private static final String _classComment = 
    "/** Extends the abstract, user-supplied JDBC Finder-Helper class to provide" + "\n" +
     " * concrete implementation for non-business logic methods." + "\n" +
     " */"
    ;

  // Messages
  private Message message = Message.getInstance();
}
