/*
 * Builds the Java source of a link-table class that stores one CMR relationship between two entity
 * beans as rows of primary-key columns. The constructor sorts the relationship into role 1 and
 * role 2 using the relationship's own flag. It then looks up each bean's BMPDeploymentInfo and
 * works out, once, the prefixed PK column names, the PK field names and whether a discriminator
 * column is needed. doIt calls the generate methods in a fixed order, each appending to one shared
 * StringBuffer. The generated statement methods bind parameters by position against SQL constants
 * that generateIvars emits later, so bind indexes and column order in those strings must always
 * agree.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.RelationshipType;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates the source of a link table class for a CMR relationship.
 */
public class GenerateLinkTable {

    /**
     * Constructor.
     *
     * @param relationship {@link Relationship} (never <code>null</code>)
     *
     * @param deploymentInfos {@link Map} of {@link BMPDeploymentInfo}s, keyed
     * on EJB name (never <code>null</code>)
     *
     * @param cmrDeploymentInfo {@link CMRDeploymentInfo} (never <code>null</code>)
     */
    GenerateLinkTable(final Relationship relationship,
                      final Map deploymentInfos,
                      final CMRDeploymentInfo cmrDeploymentInfo)
    {
        // All three arguments are checked first because the lines below dereference each of them.
        if (null == relationship)
            throw new IllegalArgumentException ("null relationship");

        if (null == deploymentInfos)
            throw new IllegalArgumentException ("null deploymentInfos");

        if (null == cmrDeploymentInfo)
            throw new IllegalArgumentException ("null cmrDeploymentInfo");

        // The tuple, found by the relationship's external id, supplies the datasource name for the
        // generated constructor and the table name for every SQL constant.
        _tuple = cmrDeploymentInfo.getTuple (relationship.getExternalId());
        _relationship = relationship;
        // The converse relationship may be null; in that case the CMR field of the role that has
        // no relationship object is left null below.
        _converseRelationship = _relationship.getConverseRelationship();
        _className = Relationship.generateLinkTableClassname (_relationship);
        _deploymentPackage = cmrDeploymentInfo.getDeploymentPackage();

        // This relationship's CMR field always goes to the source EJB's role, and the converse's
        // CMR field, if there is one, goes to the target EJB's role.
        if (relationship.doesSourceEJBPlayRole1()) {
            _role1EJB = relationship.getSourceEJB ();
            _role1CMR = relationship.getCMRField();

            if (isConverseRelationship()) {
                _role2CMR = _converseRelationship.getCMRField();
            }
            else {
                _role2CMR = null;
            }

            _role2EJB = relationship.getTargetEJB ();
        }
        else {
            _role1EJB = relationship.getTargetEJB ();

            if (isConverseRelationship()) {
                _role1CMR = _converseRelationship.getCMRField();
            }
            else {
                _role1CMR = null;
            }

            _role2EJB = relationship.getSourceEJB ();
            _role2CMR = relationship.getCMRField();
        }

        // deploymentInfos is keyed on EJB name; a missing entry for either role is rejected here
        // rather than failing later inside a generate method.
        _role1DeploymentInfo = (BMPDeploymentInfo)deploymentInfos.get (_role1EJB);
        _role2DeploymentInfo = (BMPDeploymentInfo)deploymentInfos.get (_role2EJB);

        if (null == _role1DeploymentInfo)
            throw new IllegalArgumentException ("no deployment info associated with ejb " + _role1EJB);

        if (null == _role2DeploymentInfo)
            throw new IllegalArgumentException ("no deployment info associated with ejb " + _role2EJB);

        // Role 1 columns get the "r1_" prefix and role 2 columns get "r2_", so two beans that both
        // map their key to a column "id" yield distinct link columns r1_id and r2_id.
        _role1PKFieldsAsDBColumns = extractDBColumnNames (_role1DeploymentInfo, true);
        _role2PKFieldsAsDBColumns = extractDBColumnNames (_role2DeploymentInfo, false);
        // These are unprefixed CMP field names, built by the same iteration over CMP fields as the
        // column arrays, so index i names the same PK field in both arrays for a role.
        _role1PKFieldsAsIvars = extractPKFieldNames (_role1DeploymentInfo);
        _role2PKFieldsAsIvars = extractPKFieldNames (_role2DeploymentInfo);
        // This must come after _relationship and _converseRelationship are set, since
        // needsDiscriminatorColumn reads both.
        _needsDiscriminatorColumn = needsDiscriminatorColumn();
    }

    /**
     * Generate the LinkTable code.
     *
     * @return  Generated code (never <code>null</code>)
     */
    public String doIt() {
        // The header opens the class brace and the trailer closes it, so their calls must stay
        // first and last. The SQL constants are emitted after the methods that reference them,
        // which Java allows for static fields.
        final StringBuffer buf = new StringBuffer();
        generateHeader (buf);
        generateCtor (buf);
        generateGetPrimaryKeyFromResultSet (buf);
        // These banner lines become comments inside the generated source and have no effect on it.
        buf.append ("  // =============================================================\n");
        buf.append ("  // Implement abstract methods\n");
        buf.append ("  // =============================================================\n");
        generateGetSelectExistingRelationshipPStmt (buf);
        generateGetInsertRelationshipPStmt (buf);
        generateGetRemoveRelationshipPStmt (buf);
        generateGetRemovePStmt (buf);
        generateGetRelatedPStmt (buf);
        generateGetDiscriminatorFromResultSet (buf);
        buf.append ("  // =============================================================\n");
        buf.append ("  // Ivars\n");
        buf.append ("  // =============================================================\n");
        generateIvars (buf);
        generateTrailer (buf);
        return (buf.toString());
    }

    /**
     * Generate class header.
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateHeader (final StringBuffer buf) {
        buf.append ("//\n");
        // The current date is stamped on each call, so two runs over the same inputs never produce
        // byte-identical output.
        buf.append (new StringBuffer ("// GENERATED FILE [").append (new java.util.Date()).append ("]").append ("\n").toString());
        buf.append (new StringBuffer ("// Created by ").append (getClass().getName()).append ("\n\n").toString());
        buf.append ("package ");
        buf.append (new StringBuffer (String.valueOf(_deploymentPackage)).append (";").append ("\n\n").toString());
        buf.append ("import java.sql.PreparedStatement;\n");
        buf.append ("import java.sql.ResultSet;\n");
        buf.append ("import java.sql.SQLException;\n");
        buf.append ("\n");
        buf.append (new StringBuffer ("/** ").append (_role1EJB).append ("-").append (_role2EJB).append (" CMR persistence").append ("\n").toString());
        buf.append (new StringBuffer (" * ").append (_role1EJB).append (" is ").append ("\"").append ("role1").append ("\"").append (".").append ("\n").toString());
        buf.append (new StringBuffer (" * ").append (_role2EJB).append (" is ").append ("\"").append ("role2").append ("\"").append (".").append ("\n").toString());
        // A CMR line is written only for a role that has a CMR field; without a converse
        // relationship, one of these two is skipped.
        if (_role1CMR != null) buf.append (new StringBuffer (" * ").append (_role1CMR).append (" is the role1 cmr field").append ("\n").toString());
        if (_role2CMR != null) buf.append (new StringBuffer (" * ").append (_role2CMR).append (" is the role2 cmr field").append ("\n").toString());
        buf.append ("*/\n\n");
        // The generated class extends BaseLinkTable and implements LinkTable; the methods
        // generated after the constructor supply the base class's abstract methods.
        buf.append (new StringBuffer ("public class ").append (_className).append ("\n")
                    .append ("  ").append ("extends com.ibm.pvc.txncontainer.internal.entity.BaseLinkTable").append ("\n")
                    .append ("  ").append ("implements com.ibm.pvc.txncontainer.internal.entity.LinkTable").append ("\n")
                    .toString());
        buf.append ("{\n");
    }

    /**
     * Generate constructor.
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateCtor (final StringBuffer buf) {
        // The generated no-argument constructor passes the datasource name, then the role 1 and
        // role 2 local home JNDI names, to super in that order.
        buf.append (new StringBuffer ("  public ").append (_className).append ("()").append ("{").append ("\n")
                    .append ("    ").append ("super(").append ("\"").append (_tuple.getDatasourceName()).append ("\"").toString());
        buf.append (",\n      ");
        final String role1JNDIName = _role1DeploymentInfo.getDeployedLocalHomeJNDIName();

        // A missing JNDI name throws during generation, after the header has already been
        // appended, so the exception aborts doIt and the partial buffer is never returned.
        if (null == role1JNDIName)
            throw new IllegalArgumentException (new StringBuffer ("No local jndi home name associated with ").append (_role1EJB).toString());

        final String role2JNDIName = _role2DeploymentInfo.getDeployedLocalHomeJNDIName();

        if (null == role2JNDIName)
            throw new IllegalArgumentException (new StringBuffer ("No local jndi home name associated with ").append (_role2EJB).toString());

        buf.append (new StringBuffer ("\"").append (role1JNDIName).append ("\"").toString());
        buf.append (", ");
        buf.append (new StringBuffer ("\"").append (role2JNDIName).append ("\"").append (");").append ("\n").toString());
        buf.append ("  }\n\n");
    }

    /**
     * Generate class trailer.
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateTrailer (final StringBuffer buf) {
        buf.append ("}\n\n");
    }

    /**
     * Generate method to get primary key from a result set containing the
     * columns of the primary keys of both sides of the link table
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetPrimaryKeyFromResultSet (final StringBuffer buf) {
        // The generated method returns a role 1 or role 2 key depending on isRole1. Each branch's
        // return relies on the Utilities snippet declaring a local named key, built from columns
        // carrying that role's prefix.
        buf.append ("  public Object getPrimaryKeyFromResultSet\n");
        buf.append ("    (final ResultSet resultSet, final boolean isRole1)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");
        buf.append ("    if (null == resultSet)\n");
        buf.append ("      throw new IllegalArgumentException (\"null resultSet\");\n\n");
        buf.append ("    if (isRole1) {\n");
        Utilities.generatePKFromResultSet (buf, "      ", _role1DeploymentInfo, R1);
        buf.append ("      return (key);\n    }\n");
        buf.append ("    else {\n");
        Utilities.generatePKFromResultSet (buf, "      ", _role2DeploymentInfo, R2);
        buf.append ("      return (key);\n    }\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method which knows how to select an existing relationship
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetSelectExistingRelationshipPStmt (final StringBuffer buf) {
        // The generated method casts each untyped key to its bean's primary key class, storing
        // them in locals named r1_PK and r2_PK.
        buf.append ("  protected PreparedStatement getSelectExistingRelationshipPStmt\n");
        buf.append ("    (final Object role1PK, final Object role2PK)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");

        final EntityDD role1EntityDD = (EntityDD)_role1DeploymentInfo.getBeanDD();
        final String role1KeyClass = role1EntityDD.getPrimaryKeyClassName();
        // R1 followed by "PK" yields the local name r1_PK, which must match the literal passed to
        // generateBindPstmtFromPK below.
        buf.append (new StringBuffer ("    final ").append (role1KeyClass).append (" ").append (R1).append ("PK = (").append (role1KeyClass).append (")").append ("\n").toString());
        buf.append ("      role1PK;\n");

        final EntityDD role2EntityDD = (EntityDD)_role2DeploymentInfo.getBeanDD();
        final String role2KeyClass = role2EntityDD.getPrimaryKeyClassName();
        buf.append (new StringBuffer ("    final ").append (role2KeyClass).append (" ").append (R2).append ("PK = (").append (role2KeyClass).append (")").append ("\n").toString());
        buf.append ("      role2PK;\n");

        buf.append ("    final PreparedStatement pstmt =\n");
        buf.append ("      getDataSource().getConnection().prepareStatement\n");
        buf.append ("      (SELECT_EXISTING_RELATIONSHIP_SQL);\n");

        // JDBC indexes start at 1. Role 1 fields take 1 to n1 and role 2 fields start at 1+n1,
        // matching SELECT_EXISTING_RELATIONSHIP_SQL, where role 1 conditions come first. With two
        // role 1 PK fields, role 2 binding starts at 3.
        Utilities.generateBindPstmtFromPK (buf, "    ", _role1DeploymentInfo, _role1PKFieldsAsIvars, "r1_PK", true, 1);
        final int numberOfRole1PKFields = _role1PKFieldsAsIvars.length;
        Utilities.generateBindPstmtFromPK (buf, "    ", _role2DeploymentInfo, _role2PKFieldsAsIvars, "r2_PK", true, (1 + numberOfRole1PKFields));

        buf.append ("    return (pstmt);\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method which knows how to insert a relationship link table row
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetInsertRelationshipPStmt (final StringBuffer buf) {
        buf.append ("  protected PreparedStatement getInsertRelationshipPStmt\n");
        buf.append ("    (final Object role1PK, final Object role2PK)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");

        final EntityDD role1EntityDD = (EntityDD)_role1DeploymentInfo.getBeanDD();
        final String role1KeyClass = role1EntityDD.getPrimaryKeyClassName();
        buf.append (new StringBuffer ("    final ").append (role1KeyClass).append (" ").append (R1).append ("PK = (").append (role1KeyClass).append (")").append ("\n").toString());
        buf.append ("      role1PK;\n");

        final EntityDD role2EntityDD = (EntityDD)_role2DeploymentInfo.getBeanDD();
        final String role2KeyClass = role2EntityDD.getPrimaryKeyClassName();
        buf.append (new StringBuffer ("    final ").append (role2KeyClass).append (" ").append (R2).append ("PK = (").append (role2KeyClass).append (")").append ("\n").toString());
        buf.append ("      role2PK;\n");

        buf.append ("    final PreparedStatement pstmt =\n");
        buf.append ("      getDataSource().getConnection().prepareStatement\n");
        buf.append ("      (INSERT_SQL);\n");

        // Bind order must follow the column list in INSERT_SQL: role 1 columns, then role 2
        // columns, then the discriminator.
        Utilities.generateBindPstmtFromPK (buf, "    ", _role1DeploymentInfo, _role1PKFieldsAsIvars, "r1_PK", true, 1);
        final int numberOfRole1PKFields = _role1PKFieldsAsIvars.length;
        Utilities.generateBindPstmtFromPK (buf, "    ", _role2DeploymentInfo, _role2PKFieldsAsIvars, "r2_PK", true, (1 + numberOfRole1PKFields));

        // The discriminator placeholder is last in INSERT_SQL, so its index is n1+n2+1; for one PK
        // field per role that is 3. Each insert gets a fresh UUID string, so two rows linking the
        // same pair still differ.
        if (_needsDiscriminatorColumn) {
            final int numberOfRolePKFields = _role1PKFieldsAsIvars.length + _role2PKFieldsAsIvars.length;
            buf.append (new StringBuffer ("    pstmt.setString(").append (numberOfRolePKFields + 1).append (", com.ibm.pvc.txncontainer.internal.util.UUID.generate());").append ("\n").toString());
        }

        buf.append ("    return (pstmt);\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method which knows how to remove a relationship link table row
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetRemoveRelationshipPStmt (final StringBuffer buf) {
        buf.append ("  protected PreparedStatement getRemoveRelationshipPStmt\n");
        buf.append ("    (final Object role1PK, final Object role2PK, final Object discriminator)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");

        final EntityDD role1EntityDD = (EntityDD)_role1DeploymentInfo.getBeanDD();
        final String role1KeyClass = role1EntityDD.getPrimaryKeyClassName();
        buf.append (new StringBuffer ("    final ").append (role1KeyClass).append (" ").append (R1).append ("PK = (").append (role1KeyClass).append (")").append ("\n").toString());
        buf.append ("      role1PK;\n");

        final EntityDD role2EntityDD = (EntityDD)_role2DeploymentInfo.getBeanDD();
        final String role2KeyClass = role2EntityDD.getPrimaryKeyClassName();
        buf.append (new StringBuffer ("    final ").append (role2KeyClass).append (" ").append (R2).append ("PK = (").append (role2KeyClass).append (")").append ("\n").toString());
        buf.append ("      role2PK;\n");

        buf.append ("    final PreparedStatement pstmt =\n");
        buf.append ("      getDataSource().getConnection().prepareStatement\n");
        buf.append ("      (REMOVE_SQL);\n");

        // The same positional rule as the insert applies: role 1 conditions come before role 2
        // conditions in REMOVE_SQL.
        Utilities.generateBindPstmtFromPK (buf, "    ", _role1DeploymentInfo, _role1PKFieldsAsIvars, "r1_PK", true, 1);
        final int numberOfRole1PKFields = _role1PKFieldsAsIvars.length;
        Utilities.generateBindPstmtFromPK (buf, "    ", _role2DeploymentInfo, _role2PKFieldsAsIvars, "r2_PK", true, (1 + numberOfRole1PKFields));

        // REMOVE_SQL has the trailing discriminator condition only when the flag is set, so the
        // discriminator argument is bound only then; otherwise the generated method ignores it.
        if (_needsDiscriminatorColumn) {
            final int numberOfRole2PKFields = _role2PKFieldsAsIvars.length;
            buf.append (new StringBuffer ("    pstmt.setString(").append (1 + numberOfRole1PKFields + numberOfRole2PKFields).append (", (String) discriminator);").append ("\n\n").toString());
        }
        else {
            buf.append ("    // discriminator not used in this link table\n\n");
        }

        buf.append ("    return (pstmt);\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method which knows how to remove all the links from an EJB in a
     * particular role
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetRemovePStmt (final StringBuffer buf) {
        // The generated method deletes every link row holding the given bean in one role. Because
        // the chosen SQL has only that role's columns in its where clause, binding starts at index
        // 1 in both branches.
        buf.append ("  protected PreparedStatement getRemovePStmt\n");
        buf.append ("    (Object ejbPK,  boolean isRole1) throws SQLException\n");
        buf.append ("  {\n");

        // Both key classes are read up front because the generated body contains one cast for each
        // branch.
        final EntityDD role1EntityDD = (EntityDD)_role1DeploymentInfo.getBeanDD();
        final String role1KeyClass = role1EntityDD.getPrimaryKeyClassName();
        final EntityDD role2EntityDD = (EntityDD)_role2DeploymentInfo.getBeanDD();
        final String role2KeyClass = role2EntityDD.getPrimaryKeyClassName();
        buf.append ("    PreparedStatement pstmt = null;\n\n");
        buf.append ("    if (isRole1) {\n");
        buf.append (new StringBuffer ("      final ").append (role1KeyClass).append (" ").append (R1).append ("PK = (").append (role1KeyClass).append (")").append ("\n").toString());
        buf.append ("        ejbPK;\n");
        buf.append ("      pstmt =\n");
        buf.append ("        getDataSource().getConnection().prepareStatement\n");
        buf.append ("        (REMOVE_ROLE1_SQL);\n");

        // This role 1 binding pairs with REMOVE_ROLE1_SQL, whose where clause tests only r1_
        // columns.
        Utilities.generateBindPstmtFromPK (buf, "      ", _role1DeploymentInfo, _role1PKFieldsAsIvars, "r1_PK", true, 1);
        buf.append ("    }\n");
        buf.append ("    else {\n");
        buf.append (new StringBuffer ("        final ").append (role2KeyClass).append (" ").append (R2).append ("PK = (").append (role2KeyClass).append (")").append ("\n").toString());
        buf.append ("        ejbPK;\n");
        buf.append ("      pstmt =\n");
        buf.append ("        getDataSource().getConnection().prepareStatement\n");
        buf.append ("        (REMOVE_ROLE2_SQL);\n");

        // The role 2 branch also starts at index 1 because REMOVE_ROLE2_SQL tests only r2_
        // columns.
        Utilities.generateBindPstmtFromPK (buf, "      ", _role2DeploymentInfo, _role2PKFieldsAsIvars, "r2_PK", true, 1);
        buf.append ("    }\n\n");
        buf.append ("    return (pstmt);\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method which knows how to get all related EJBs.
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetRelatedPStmt (final StringBuffer buf) {
        // Here isRole1 names the role of the rows returned, not of the key passed in. When it is
        // true, sourceEJBPK is cast to the role 2 key class, and SELECT_RELATED_ROLE1S selects
        // role 1 columns filtered by role 2 columns.
        final EntityDD role1EntityDD = (EntityDD)_role1DeploymentInfo.getBeanDD();
        final String role1KeyClass = role1EntityDD.getPrimaryKeyClassName();
        final EntityDD role2EntityDD = (EntityDD)_role2DeploymentInfo.getBeanDD();
        final String role2KeyClass = role2EntityDD.getPrimaryKeyClassName();
        buf.append ("  protected PreparedStatement getRelatedPStmt\n");
        buf.append ("    (final Object sourceEJBPK, final boolean isRole1)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");
        buf.append ("    PreparedStatement pstmt = null;\n\n");
        buf.append ("    if (isRole1) {\n");
        buf.append (new StringBuffer ("      final ").append (role2KeyClass).append (" ").append (R2).append ("PK = (").append (role2KeyClass).append (")").append ("\n").toString());
        buf.append ("        sourceEJBPK;\n");
        buf.append ("      pstmt =\n");
        buf.append ("        getDataSource().getConnection().prepareStatement\n");
        buf.append ("        (SELECT_RELATED_ROLE1S);\n");

        // The role 2 PK is bound from index 1 because the role 1 select's where clause holds only
        // role 2 columns.
        Utilities.generateBindPstmtFromPK (buf, "      ", _role2DeploymentInfo, _role2PKFieldsAsIvars, "r2_PK", true, 1);
        buf.append ("    }\n");
        buf.append ("    else {\n");
        buf.append (new StringBuffer ("        final ").append (role1KeyClass).append (" ").append (R1).append ("PK = (").append (role1KeyClass).append (")").append ("\n").toString());
        buf.append ("        sourceEJBPK;\n");
        buf.append ("      pstmt =\n");
        buf.append ("        getDataSource().getConnection().prepareStatement\n");
        buf.append ("        (SELECT_RELATED_ROLE2S);\n");

        // The reverse case binds the role 1 PK for SELECT_RELATED_ROLE2S, which filters on role 1
        // columns.
        Utilities.generateBindPstmtFromPK (buf, "      ", _role1DeploymentInfo, _role1PKFieldsAsIvars, "r1_PK", true, 1);
        buf.append ("    }\n\n");
        buf.append ("    return (pstmt);\n");
        buf.append ("  }\n\n");
    }

    /**
     * Generate method to get the discriminator for a many to many link table row
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateGetDiscriminatorFromResultSet (final StringBuffer buf) {
        buf.append ("  public Object getDiscriminatorFromResultSet(final ResultSet resultSet)\n");
        buf.append ("    throws SQLException\n");
        buf.append ("  {\n");
        buf.append ("    if (null == resultSet)\n");
        buf.append ("      throw new IllegalArgumentException (\"null resultSet\");\n\n");

        // The generated code reads the column literally named "discriminator", the same name used
        // in INSERT_SQL and REMOVE_SQL.
        if (_needsDiscriminatorColumn) {
            buf.append ("    return(resultSet.getString(\"discriminator\"));\n");
        }
        else {
            buf.append ("    return(null); // we don't use a discriminator\n");
        }

        buf.append ("  }\n\n");
    }

    /**
     * Generate code for ivars used in the link table
     *
     * @param buf very long buf (never <code>null</code>)
     */
    protected void generateIvars (final StringBuffer buf) {
        // Each column fragment is built once into its own buffer and reused across several
        // constants. With role 1 columns r1_id and r1_ver, the binding fragment is "r1_id = ? and
        // r1_ver = ?" and the comma list is "r1_id, r1_ver".
        final String tableName = _tuple.getTableName();
        final StringBuffer buf1 = new StringBuffer();
        generateDBColumnsForPstmtBinding (buf1, true /* isRole1 */);
        final String role1DBColumnsForPstmtBinding = buf1.toString();
        final StringBuffer buf2 = new StringBuffer();
        generateDBColumnsForPstmtBinding (buf2, false /* isRole1 */);
        final String role2DBColumnsForPstmtBinding = buf2.toString();
        final StringBuffer buf3 = new StringBuffer();
        generateCommaSeparatedDBColumns (buf3, true /* isRole1 */);
        final String role1CommaSeparatedDBColumns = buf3.toString();
        final StringBuffer buf4 = new StringBuffer();
        generateCommaSeparatedDBColumns (buf4, false /* isRole1 */);
        final String role2CommaSeparatedDBColumns = buf4.toString();
        // The roles are crossed on purpose: the role 1 select returns role 1 columns filtered by
        // role 2 bindings, matching the crossed casts in generateGetRelatedPStmt.
        generateSelectRelatedRoles (buf, role2DBColumnsForPstmtBinding, role1CommaSeparatedDBColumns, tableName, true /* isRole1 result objects */);
        generateSelectRelatedRoles (buf, role1DBColumnsForPstmtBinding, role2CommaSeparatedDBColumns, tableName, false /* isRole1 result objects */);
        generateRemoveRole (buf, role1DBColumnsForPstmtBinding, tableName, true /* isRole1 */);
        generateRemoveRole (buf, role2DBColumnsForPstmtBinding, tableName, false /* isRole1 */);
        // Each constant is emitted as Java string concatenation across lines, with every fragment
        // opening a quote and ending in a closing quote followed by a plus sign.
        buf.append ("  private static final String REMOVE_SQL = ");                                                              buf.append ("\n    \"");
        buf.append (new StringBuffer ("delete from ").append (tableName).append ("\"").append (" +").append ("\n").toString());  buf.append ("    \" where ");
        buf.append (role1DBColumnsForPstmtBinding);                                                                             buf.append (new StringBuffer (" and ").append (role2DBColumnsForPstmtBinding).toString());
        // REMOVE_SQL conditions run role 1, then role 2, then discriminator, the same order
        // getRemoveRelationshipPStmt binds them.
        if (_needsDiscriminatorColumn) buf.append (" and discriminator = ?");
        buf.append ("\";\n\n");
        buf.append ("  private static final String SELECT_EXISTING_RELATIONSHIP_SQL = ");                                                   buf.append ("\n    \"");
        buf.append (new StringBuffer ("select * from ").append (tableName).append ("\"").append (" +").append ("\n").toString());           buf.append ("    \" where ");
        // SELECT_EXISTING_RELATIONSHIP_SQL has no discriminator condition, so it matches every row
        // for the pair.
        buf.append (role1DBColumnsForPstmtBinding);                                                                                        buf.append (new StringBuffer (" and ").append (role2DBColumnsForPstmtBinding).toString());
        buf.append ("\";\n\n");
        buf.append ("  private static final String INSERT_SQL = ");                                                                         buf.append ("\n    \"");
        // The insert column list runs role 1, then role 2, then discriminator, which fixes the
        // bind indexes used by getInsertRelationshipPStmt.
        buf.append (new StringBuffer ("insert into ").append (tableName).append ("\"").append (" +").append ("\n").toString());             buf.append (new StringBuffer ("    \" (").append (role1CommaSeparatedDBColumns).append (", ").append (role2CommaSeparatedDBColumns).toString());
        if (_needsDiscriminatorColumn) buf.append (", discriminator");
        buf.append (")\" +\n    ");                                                                                                         buf.append ("\" values(");
        // generateValuesClause emits one question mark per column listed above, including the
        // discriminator when present.
        generateValuesClause (buf, _needsDiscriminatorColumn);                                                                             buf.append (")\";\n\n");
    }

    /**
     * Generate code to define a single remove role private static final
     *
     * @param buf very long buf (never <code>null</code>)
     * @param dbColumnsForPstmtBinding String (never
     * <code>null</code>)
     * @param tableName String (never <code>null</code>)
     * @param isRole1 boolean (iff true, use "role1" in name)
     */
    protected void generateRemoveRole (final StringBuffer buf, final String dbColumnsForPstmtBinding, final String tableName, final boolean isRole1) {
        // The digit in the constant's name must match the role of the where fragment passed in;
        // generateIvars pairs role 1's fragment with the role 1 name.
        buf.append ("  private static final String REMOVE_ROLE");
        if (isRole1) buf.append ("1"); else buf.append ("2");
        buf.append ("_SQL = \n    \"");
        buf.append (new StringBuffer ("delete from ").append (tableName).append ("\"").append (" +").append ("\n").toString());  buf.append ("    \" where ");
        buf.append (dbColumnsForPstmtBinding);
        buf.append ("\";\n\n");
    }

    /**
     * Generate code to define select related role private static final
     *
     * @param buf very long buf (never <code>null</code>)
     * @param dbColumnsForPstmtBinding String (never
     * <code>null</code>)
     * @param tableName String (never <code>null</code>)
     * @param isRole1 boolean iff true, use "role1" in name, else "role2"
     */
    protected void generateSelectRelatedRoles (final StringBuffer buf, final String dbColumnsForPstmtBinding, final String commaSeparatedDBColumns, final String tableName, final boolean isRole1) {
        buf.append ("  private static final String SELECT_RELATED_ROLE");

        if (isRole1)
            buf.append ("1");
        else
            buf.append ("2");

        buf.append ("S = \n");

        // The DISTINCT decision is made per result role, so at most one of the two select
        // constants may use it.
        final boolean needsDistinctForSelects = needsDistinctForSelects (isRole1);

        if (needsDistinctForSelects)
            buf.append ("    // 'DISTINCT' required for Set part of Collection <-> Set CMR relationships\n");

        // For role 1 results from table LINK with DISTINCT, this produces "select distinct r1_id
        // from LINK" joined to " where r2_id = ?".
        buf.append ("    \"select ");

        if (needsDistinctForSelects)
            buf.append ("distinct ");

        buf.append (commaSeparatedDBColumns);
        buf.append (new StringBuffer (" from ").append (tableName).append ("\"").append (" +").append ("\n").toString());
        buf.append ("    \" where ");
        buf.append (dbColumnsForPstmtBinding);
        buf.append ("\";\n\n");
    }

    /**
     * Generate code to emit a comma separated list of DB columns
     *
     * @param buf very long buf (never <code>null</code>)
     * @param isRole1 boolean iff true generate comma separated list of columns
     * for role1 primary keys, else generate column list for role2 primary keys
     */
    protected void generateCommaSeparatedDBColumns (final StringBuffer buf, final boolean isRole1) {
        // The column count is taken from the array length so the separator goes after every
        // element except the last; an empty array appends nothing.
        int numberOfDBColumns = 0;
        Iterator pkFieldsAsDBColumnsIterator = null;

        if (isRole1) {
            numberOfDBColumns = _role1PKFieldsAsDBColumns.length;
            pkFieldsAsDBColumnsIterator = ArrayUtils.getIterator (_role1PKFieldsAsDBColumns);
        }
        else {
            numberOfDBColumns = _role2PKFieldsAsDBColumns.length;
            pkFieldsAsDBColumnsIterator = ArrayUtils.getIterator (_role2PKFieldsAsDBColumns);
        }

        int numberOfDBColumnsEmitted = 0;

        // For ["r1_a", "r1_b"], the first pass appends "r1_a, " and the second appends "r1_b" with
        // no comma.
        while (pkFieldsAsDBColumnsIterator.hasNext()) {
            final String dbColumn = (String)pkFieldsAsDBColumnsIterator.next();
            ++numberOfDBColumnsEmitted;
            buf.append (dbColumn);
            // Do we need a comma?
            if (numberOfDBColumnsEmitted < numberOfDBColumns) buf.append (", ");
        }
    }

    /**
     * Generate code for the DB table columns used for primary keys in the link
     * table
     *
     * @param buf very long buf (never <code>null</code>)
     * @param isRole1 boolean iff true generate columns which hold role1
     * primary keys, else generate columns which hold role2 primary keys
     */
    protected void generateDBColumnsForPstmtBinding (final StringBuffer buf, final boolean isRole1) {
        // This has the same shape as the comma list but appends " = ?" to each column and joins
        // with " and ". For ["r2_x", "r2_y"], that gives "r2_x = ? and r2_y = ?".
        int numberOfDBColumns = 0;
        Iterator pkFieldsAsDBColumnsIterator = null;

        if (isRole1) {
            numberOfDBColumns = _role1PKFieldsAsDBColumns.length;
            pkFieldsAsDBColumnsIterator = ArrayUtils.getIterator (_role1PKFieldsAsDBColumns);
        }
        else {
            numberOfDBColumns = _role2PKFieldsAsDBColumns.length;
            pkFieldsAsDBColumnsIterator = ArrayUtils.getIterator (_role2PKFieldsAsDBColumns);
        }

        int numberOfDBColumnsEmitted = 0;

        while (pkFieldsAsDBColumnsIterator.hasNext()) {
            final String dbColumn = (String)pkFieldsAsDBColumnsIterator.next();
            ++numberOfDBColumnsEmitted;
            buf.append (new StringBuffer (String.valueOf(dbColumn)).append (" = ?").toString());
            // Do we need an "and"?
            if (numberOfDBColumnsEmitted < numberOfDBColumns) buf.append (" and ");
        }
    }

    /**
     * Extract names of PK fields.
     *
     * @param deploymentInfo deployment info (never
     * <code>null</code>)
     *
     * @return Array of PK field names (never <code>null</code>)
     */
    String[] extractPKFieldNames (final BMPDeploymentInfo deploymentInfo) {
        // Only CMP fields that the deployment info reports as PK are kept, in getCMPFieldNames
        // order, which keeps them aligned with extractDBColumnNames.
        final List pkFieldNames = new ArrayList();
        final EntityDD entityDD = (EntityDD)deploymentInfo.getBeanDD();

        for (final Iterator cmpFieldsIter = entityDD.getCMPFieldNames().iterator(); cmpFieldsIter.hasNext();) {
            final String cmpField = (String)cmpFieldsIter.next();
            final boolean isPK = deploymentInfo.isPK (cmpField);

            if (isPK) pkFieldNames.add (cmpField);
        }

        return ((String[])pkFieldNames.toArray (new String[0]));
    }

    /**
     * Extract the DB column names of PK fields from deployment info, prefixed
     * with the role.
     *
     * @param deploymentInfo deployment info (never
     * <code>null</code>)
     *
     * @param isRole1 boolean iff true extract names for role1
     * else extract names for role2
     *
     * @return Array of PK DB column names (never <code>null</code>)
     */
    String[] extractDBColumnNames (final BMPDeploymentInfo deploymentInfo, final boolean isRole1) {
        // Each PK field's mapped DB column gets the role prefix; a PK field mapped to column ID
        // becomes "r1_ID" for role 1.
        final List dbColumnNames = new ArrayList();
        final EntityDD entityDD = (EntityDD)deploymentInfo.getBeanDD();

        for (final Iterator cmpFieldsIter = entityDD.getCMPFieldNames().iterator(); cmpFieldsIter.hasNext();) {
            final String cmpField = (String)cmpFieldsIter.next();
            final boolean isPK = deploymentInfo.isPK (cmpField);

            if (isPK) {
                final String dbColName = deploymentInfo.getDBColumnName (cmpField);
                if (isRole1) dbColumnNames.add (new StringBuffer (R1).append (dbColName).toString());
                else dbColumnNames.add (new StringBuffer (R2).append (dbColName).toString());
            }
        }

        return ((String[])dbColumnNames.toArray (new String[0]));
    }

    /**
     * Emit values clause for insert statement.
     *
     * @param buf very long buf (never <code>null</code>)
     * @param needsDiscriminatorColumn boolean iff true generate
     * for a discriminator column, else no
     */
    void generateValuesClause (final StringBuffer buf, final boolean needsDiscriminatorColumn) {
        // numberOfCommas counts the "?, " entries, and one final "?" is always added. With n1=1,
        // n2=2 and a discriminator, that is 3 entries plus 1, giving 4 placeholders; without a
        // discriminator it is 2 plus 1, giving 3.
        final int numberOfRole1PKColumns = _role1PKFieldsAsDBColumns.length;
        final int numberOfRole2PKColumns = _role2PKFieldsAsDBColumns.length;
        int numberOfCommas =  numberOfRole1PKColumns + numberOfRole2PKColumns;

        if (!_needsDiscriminatorColumn) {
            --numberOfCommas;
        }

        for (int i = 0; i < numberOfCommas; ++i) buf.append ("?, ");

        buf.append ("?");
    }

    /**
     * Returns <code>true</code> iff the discriminator column is needed in the
     * link table. This column is needed if the relationship is not one to one
     * and its CMR field, or the converse relationship's CMR field, is a
     * collection.
     *
     * @return boolean
     */
    boolean needsDiscriminatorColumn() {
        // One-to-one never gets a discriminator. Otherwise it is needed when this CMR field, or
        // the converse's, has the exact declared type java.util.Collection. A java.util.Set type
        // does not count, so Set on both sides yields none.
        boolean retVal = false;

        if (RelationshipType.OneToOne == _relationship.getType()) {
            retVal = false;
        }
        else {
            final boolean isCMRFieldACollection = "java.util.Collection".equals (_relationship.getCMRField().getType());
            if (isCMRFieldACollection)
                retVal = true;
            else {
                if (!isConverseRelationship()) {
                    retVal = false;
                }
                else {
                    // Is other CMR field a collection type?
                    retVal = "java.util.Collection".equals (_converseRelationship.getCMRField().getType());
                }
            }
        }

        return (retVal);
    }

    /**
     * Returns <code>true</code> iff 'DISTINCT' must be used in 'SELECT'. This
     * is needed iff there is a converse relationship and the CMR of the given
     * role is a Collection while the other one is a Set.
     *
     * @param isRole1 boolean iff true generate for the role1 CMR,
     * else generate for the role2 CMR
     *
     * @return boolean
     */
    boolean needsDistinctForSelects (final boolean isRole1) {
        // Without a converse relationship, one role's CMR field is null, so this early return also
        // avoids dereferencing it below.
        if (!isConverseRelationship()) {
            return (false);
        }

        // For role 1 this is true only when role 1's CMR type is java.util.Collection and role 2's
        // is java.util.Set; the branch below applies the mirror test for role 2.
        if (isRole1) {
            if ("java.util.Collection".equals (_role1CMR.getType()) &&
                "java.util.Set".equals (_role2CMR.getType())) {
                return (true);
            }

            return (false);
        }

        if ("java.util.Collection".equals (_role2CMR.getType()) &&
            "java.util.Set".equals (_role1CMR.getType())) {
            return (true);
        }

        return (false);
    }

    /**
     * Returns <code>true</code> iff converse relationship is not null.
     *
     * @return boolean
     */
    boolean isConverseRelationship() {
        // This is true whenever the constructor found a non-null converse relationship.
        if (null != _converseRelationship) {
            return (true);
        }

        return (false);
    }

    //
    // Ivars
    //

    private String _className = null;

    /**
     * This is null when the relationship has no converse; needsDiscriminatorColumn and
     * needsDistinctForSelects both check that before using it.
     */
    private Relationship _converseRelationship = null;

    private String _deploymentPackage = null;

    /**
     * This is computed once in the constructor and read by the insert, remove, discriminator and
     * SQL-constant generators, so placeholders and binds always agree.
     */
    private boolean _needsDiscriminatorColumn;

    /**
     * The tuple's datasource name is used in the generated constructor and its table name in every
     * SQL constant.
     */
    private CMRDeploymentInfo.LinkTableTuple _tuple = null;

    private Relationship _relationship = null;

    /**
     * At most one of these can be null, namely when no converse relationship exists; the header
     * and needsDistinctForSelects both account for that.
     */
    private Relationship.CMRField _role1CMR = null;
    private Relationship.CMRField _role2CMR = null;

    private BMPDeploymentInfo _role1DeploymentInfo = null;
    private BMPDeploymentInfo _role2DeploymentInfo = null;

    private String _role1EJB = null;
    private String _role2EJB = null;

    /**
     * These hold prefixed DB column names, and the next two hold unprefixed field names; each pair
     * shares one order per role.
     */
    private String[] _role1PKFieldsAsDBColumns = null;
    private String[] _role2PKFieldsAsDBColumns = null;
    private String[] _role1PKFieldsAsIvars = null;
    private String[] _role2PKFieldsAsIvars = null;

    private static final String IVAR_DECL  = "private static final String ";
    /**
     * These prefixes name both the link table columns and the generated local key variables r1_PK
     * and r2_PK.
     */
    private static final String R1         = "r1_";
    private static final String R2         = "r2_";
}
