/*
 * A SAX handler that walks an EJB deployment descriptor and records an UnsupportedEJBFeature for
 * each message-driven, security-role-ref, security-identity and ejb-ql element, and for each
 * session-type whose text is stateful. Seven tracked tag names map to indexes into parallel arrays
 * that hold an open flag, a text buffer and start and end positions. startElement opens a tag and
 * notes where it began, characters appends text to open tags that keep text (ejb-name and
 * session-type), and endElement closes the tag and either records a feature or hands session-type
 * to a text check. Each record carries the latest ejb-name text, the tag name and the tag's start
 * line and column, and getUnsupportedEJBFeatures returns them in the order their tags closed.
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class EjbUnsupportedFeatureScanner extends DefaultHandler {

    /**
     * Every per-tag array is sized by tagsToProcess.length and indexed through tagToProcessIndex,
     * so one index names the same tag in all of them; positions start at -1, meaning not yet seen.
     */
    public EjbUnsupportedFeatureScanner() {
        super();
        this._savedChars = new StringBuffer[tagsToProcess.length];
        _open = 
            booleanArrayAllocAndInit( tagsToProcess.length, false );
        //
        // Save values for error processor...
        //
        this._lastStartLineNumber = intArrayAllocAndInit( tagsToProcess.length, -1 );
        this._lastStartColumnNumber = intArrayAllocAndInit( tagsToProcess.length, -1 );
        this._lastEndLineNumber = intArrayAllocAndInit( tagsToProcess.length, -1 );
        this._lastEndColumnNumber = intArrayAllocAndInit( tagsToProcess.length, -1 );
        this._unsupportedFeatures = new Vector();
        this._unsupportedFeatures = new Vector();
    }

    /**
     * Without a locator, every recorded position stays -1.
     */
    public void setDocumentLocator( Locator locator ) {
        this._locator = locator;
    }

    public void startElement(
        String uri,
        String localName,
        String qName,
        Attributes attributes)
        throws SAXException {
        // Matching uses qName only, with the namespace URI and localName ignored, so a prefixed
        // name such as "ejb:ejb-name" is not tracked.
        int i = tagToProcessIndex( qName );
        if ( i >= 0 ) {
            _open[i] = true;
            // A fresh buffer at each opening discards text from the previous element of the same
            // name, so ejb-name holds only the latest bean's name.
            if ( saveChars[i] ) {
                this._savedChars[i] = new StringBuffer();
            }
            if ( this._locator != null ) {
                this._lastStartLineNumber[i] = this._locator.getLineNumber();
                this._lastStartColumnNumber[i] = this._locator.getColumnNumber();
            }
        }
    }

    public void endElement(
        String uri,
        String localName,
        String qName)
        throws SAXException {
        int i = tagToProcessIndex( qName );
        if ( i >= 0 ) {
            _open[i] = false;
            if ( this._locator != null ) {
                this._lastEndLineNumber[i] = this._locator.getLineNumber();
                this._lastEndColumnNumber[i] = this._locator.getColumnNumber();
            }
            // Tags mapped to UNSUPPORTED_FALSE (enterprise-beans, ejb-name) are only tracked;
            // UNSUPPORTED_TDB marks session-type, whose verdict depends on its text.
            if ( unsupportedEJBFeatureId[i] != UNSUPPORTED_FALSE ) {
                if ( unsupportedEJBFeatureId[i] != UNSUPPORTED_TDB ) {
                    addUnsupportedEJBFeatureToList(i);
                } else {
                    processSpecialCase( i );
                }
            }
        }
    }

    private void processSpecialCase( int tagToProcessIndex ) {
        // Example: session-type text " Stateful\n" trims and lowercases to "stateful" and is
        // recorded as STATEFUL_SESSION_BEAN, while "Stateless" adds nothing.
        if ( EjbUnsupportedFeatureScanner.SESSION_TYPE_INDEX == tagToProcessIndex ) {
            StringBuffer sessionTypeBuffer =
                _savedChars[SESSION_TYPE_INDEX];
            if (sessionTypeBuffer != null) {
                String sessionType = sessionTypeBuffer.toString().trim().toLowerCase();
                if (sessionType.equals("stateful")) {
                    addUnsupportedEJBFeatureToList(tagToProcessIndex,UnsupportedEJBFeature.STATEFUL_SESSION_BEAN);
                }
            }
        }
    }

    /**
     * Takes the feature id from the static table. The ejb-name buffer passed is the one most
     * recently opened, or null if no ejb-name has appeared yet, and the position is the tag's
     * start, not its end.
     */
    private void addUnsupportedEJBFeatureToList(
        int i) {
        _unsupportedFeatures.add(
            new UnsupportedEJBFeature(
            	unsupportedEJBFeatureId[i],
            	this._savedChars[ EjbUnsupportedFeatureScanner.EJB_NAME_INDEX ],
            	tagsToProcess[i],
            	this._lastStartLineNumber[i],
            	this._lastStartColumnNumber[i] ) );
    }

     /**
      * Builds the same record with an explicit id; it is used for session-type, whose table entry
      * is UNSUPPORTED_TDB rather than a real id.
      */
     private void addUnsupportedEJBFeatureToList(
        int i, int unsupportedEJBFeatureId ) {
        _unsupportedFeatures.add(
            new UnsupportedEJBFeature(
                unsupportedEJBFeatureId,
            	_savedChars[ EjbUnsupportedFeatureScanner.EJB_NAME_INDEX ],
            	tagsToProcess[i],
            	_lastStartLineNumber[i],
            	_lastStartColumnNumber[i] ) );
    }

   public void characters(
        char ch[],
        int start,
        int length)
        throws SAXException {
        // A parser may split one text node across several calls, so text is appended rather than
        // replaced, and every open text-keeping tag receives it.
        for ( int i = 0; i < tagsToProcess.length; i++ ) {
            if ( saveChars[i] ) {
                if ( this._open[i] ) {
                    if ( this._savedChars[i] == null ) {
                        this._savedChars[i] = new StringBuffer();
                    }
                    this._savedChars[i].append( ch, start, length );
                }
            }
        }
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * error, fatalError and warning print the exception without rethrowing, so this handler itself
     * never stops the parse.
     */
    public void error(
        SAXParseException e)
        throws SAXException {
        System.out.println( e );
    }

    public void fatalError(
        SAXParseException e)
        throws SAXException {
        System.out.println( e );
    }

    public void warning(
        SAXParseException e)
        throws SAXException {
        System.out.println( e );
    }

	public UnsupportedEJBFeature[] getUnsupportedEJBFeatures() {
		// Sizing the array to the count lets toArray fill it in place; a scan that found nothing
		// returns a zero-length array.
		int count = this._unsupportedFeatures.size();
		UnsupportedEJBFeature[] array = new UnsupportedEJBFeature[ count ];
		return (UnsupportedEJBFeature[])(this._unsupportedFeatures.toArray( array ));
	}
	
    /**
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(
        String publicId,
        String systemId)
        throws IOException, SAXException
    {
        // Returning an empty source for every external entity, including a DTD named in the
        // DOCTYPE, keeps the parser from loading anything through its system identifier.
        byte[] nullBuffer = new byte[0];
        InputStream nullStream = new ByteArrayInputStream( nullBuffer );
        return new InputSource( nullStream );
    }
    
    private static final boolean[]
        booleanArrayAllocAndInit(
            int size,
            boolean value ) {
            boolean[] array = new boolean[size];
            for ( int i = 0; i < size; i++ ) {
                array[i] = value;
            }
            return array;
        }
    
    /**
     * Sets every slot to value, then flips each listed index to the opposite; each listed index
     * must be below size.
     */
    private static final boolean[]
        booleanArrayAllocAndInit(
            int size,
            boolean value,
            int[] initToOpposite ) {
            boolean[] array = booleanArrayAllocAndInit( size, value );
            for ( int i = 0; i < initToOpposite.length; i++ ) {
                array[ initToOpposite[i] ] = (! value);
            }
            return array;
        }
       
       private static final int[]
           intArrayAllocAndInit(
               int size,
               int value ) {
               int[] array = new int[size];
               for ( int i = 0; i < size; i++ ) {
                   array[i] = value;
               }
               return array;
           }
       
    //
    // Tag info....
    //
    private static final String
        ENTERPRISE_BEANS = "enterprise-beans";
    private static final String
        EJB_NAME = "ejb-name";
    private static final String
        MESSAGE_DRIVEN = "message-driven";
    private static final String
        SESSION_TYPE = "session-type";
    private static final String
        SECURITY_ROLE_REF = "security-role-ref";
    private static final String
        SECURITY_IDENTITY = "security-identity";
    private static final String
        EJB_QL = "ejb-ql";
        
    /**
     * Position in this array defines each tag's index everywhere else. It must be initialized
     * before the index constants below, because static initializers run in textual order and
     * tagToProcessIndex reads this array.
     */
    private static final String[]
        tagsToProcess =
        {
        EjbUnsupportedFeatureScanner.ENTERPRISE_BEANS,
        EjbUnsupportedFeatureScanner.EJB_NAME,
        EjbUnsupportedFeatureScanner.MESSAGE_DRIVEN,
        EjbUnsupportedFeatureScanner.SESSION_TYPE,
        EjbUnsupportedFeatureScanner.SECURITY_ROLE_REF,
        EjbUnsupportedFeatureScanner.SECURITY_IDENTITY,
        EjbUnsupportedFeatureScanner.EJB_QL
        };
           
    /**
     * A linear, case-sensitive exact match that returns -1 for untracked names, which the
     * callbacks treat as a tag to ignore.
     */
    private static final
        int tagToProcessIndex(
            String tag ) {
            for ( int i = 0;
                  i < EjbUnsupportedFeatureScanner.tagsToProcess.length;
                  i++ ) {
                      if ( EjbUnsupportedFeatureScanner.tagsToProcess[i].equals(tag) ) {
                          return i;
                      }
            }
            return -1;
    }
    
    private static final
        int ENTERPRISE_BEANS_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.ENTERPRISE_BEANS );
    private static final
        int EJB_NAME_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.EJB_NAME );
    private static final
        int MESSAGE_DRIVEN_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.MESSAGE_DRIVEN );
    private static final
        int SESSION_TYPE_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.SESSION_TYPE );
    private static final
        int SECURITY_ROLE_REF_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.SECURITY_ROLE_REF );
    private static final
        int SECURITY_IDENTITY_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.SECURITY_IDENTITY );
    private static final
        int EJB_QL_INDEX =
            tagToProcessIndex( EjbUnsupportedFeatureScanner.EJB_QL );
            
    /**
     * Only ejb-name and session-type collect text; every other tracked tag records just its open
     * state and positions.
     */
    private static boolean[] saveChars =
        booleanArrayAllocAndInit(
            EjbUnsupportedFeatureScanner.tagsToProcess.length,
            false,
            new int[] {
                EjbUnsupportedFeatureScanner.EJB_NAME_INDEX,
                EjbUnsupportedFeatureScanner.SESSION_TYPE_INDEX
                } );
    //
    // Enumeration of Unsupported features/EJB construct
    //
    private static int[]
        unsupportedEJBFeatureId =
            initUnsupportedEJBFeatureIds();
	
	/**
	 * UNSUPPORTED_FALSE and UNSUPPORTED_TDB are compile-time constants, so they already hold -1
	 * and -2 when initUnsupportedEJBFeatureIds runs from the earlier field initializer.
	 */
	private static final int
	    UNSUPPORTED_FALSE = -1;
	private static final int
	    UNSUPPORTED_TDB = -2;
           	
	/**
	 * Maps each tag index to an id: -1 for tags that are only tracked, -2 for session-type, and an
	 * UnsupportedEJBFeature id otherwise, with security-role-ref and security-identity both mapped
	 * to SECURITY_TAG. It relies on the index constants, which are declared and initialized above
	 * the field that calls it.
	 */
	private static final int[]
	    initUnsupportedEJBFeatureIds() {
	        int[] array = intArrayAllocAndInit( tagsToProcess.length, UNSUPPORTED_FALSE );
	        array[MESSAGE_DRIVEN_INDEX] = UnsupportedEJBFeature.MESSAGE_DRIVEN_BEAN;
	        array[SESSION_TYPE_INDEX] = UNSUPPORTED_TDB;
	        array[SECURITY_ROLE_REF_INDEX] = UnsupportedEJBFeature.SECURITY_TAG;
	        array[SECURITY_IDENTITY_INDEX] = UnsupportedEJBFeature.SECURITY_TAG;
	        array[EJB_QL_INDEX] = UnsupportedEJBFeature.EJB_QL;
	        return array;
	    }
        
    /**
     * One text buffer per tag, null until a text-keeping tag is first opened.
     */
    private StringBuffer[] _savedChars = new StringBuffer[ EjbUnsupportedFeatureScanner.tagsToProcess.length ];
    
    /**
     * A tag's flag is true between its start and end events; an inner end of the same name clears
     * it even if an outer one is still open.
     */
    private boolean[] _open = booleanArrayAllocAndInit( EjbUnsupportedFeatureScanner.tagsToProcess.length, false );

    //
    // Save values for error processor...
    //
    private int[] _lastStartLineNumber = intArrayAllocAndInit( EjbUnsupportedFeatureScanner.tagsToProcess.length, -1 );
    /**
     * Start positions feed the feature records; end positions are recorded but not read in this
     * class.
     */
    private int[] _lastStartColumnNumber = intArrayAllocAndInit( EjbUnsupportedFeatureScanner.tagsToProcess.length, -1 );
    private int[] _lastEndLineNumber = intArrayAllocAndInit( EjbUnsupportedFeatureScanner.tagsToProcess.length, -1 );
    private int[] _lastEndColumnNumber = intArrayAllocAndInit( EjbUnsupportedFeatureScanner.tagsToProcess.length, -1 );
    /**
     * Features in the order their tags closed.
     */
    private Vector _unsupportedFeatures = new Vector();
    private Locator _locator = null;
    
}
