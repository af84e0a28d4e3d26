package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Reads and writes the object configuration records stored
 * in an attribute of a directory object.
 *
 */
public class ObjectConfig implements Serializable
{
  /**
   * Constructor
   */
  public ObjectConfig( String portalID, String distinguishedName, String attributeName )
  {
    m_sUseAttr = attributeName;
    m_sPortalGUID = portalID;
    useObject( distinguishedName );
    resetVectors();
  }

  /**
   * Reset or clear the vectors if necessary
   */
  public void resetVectors()
  {
    //reset the vectors
    m_vect = new Vector();
  }

  /**
   * Use this object
   */
  private void useObject( String distinguishedName )
  {
    m_sObject = distinguishedName;
  }

  /**
   * Add a record.
   */
  public void addRecord( ObjectConfigRecord record )
  {
    m_vect.addElement( record );
  }

  /** 
   * Read the object configuration
   */
  public void read ( PortalConnection portalConnection )
    throws PortalDirectoryException
  {
    read( portalConnection.readMultiByteArrayAttribute( m_sObject, m_sUseAttr ) );
  }

  /**
   * Read captured data and store in vector
   */
  public void read ( Vector vData )
  {
    // The loaded records are replaced and not merged. Invalid records are skipped.
    byte[] recordBytes = null;

    resetVectors();
    if( vData == null )
    {
      return;
    }
    Enumeration elementList = vData.elements();
    while( elementList.hasMoreElements() )
    {
      recordBytes = (byte[])elementList.nextElement();
      ObjectConfigRecord record = new ObjectConfigRecord();
      record.read( recordBytes );
      if( record.isValid() )
      {
        if( m_sPortalGUID == null )
        {
          addRecord( record );
        }
        else
        {
          //now, get only the portal configs we're interested in
          if( m_sPortalGUID.equals( record.getPCO() ) )
          {
            addRecord( record );
          }
        }
      }
    }
  }

  /** 
   * Write an object configuration.  This will overwrite the existing
   * record.
   */
  public void writeRecord ( PortalConnection portalConnection,
                      ObjectConfigRecord fileRecord )
    throws PortalDirectoryException
  {
    byte[] recordBytes = null;
    byte[] byte1 = null;
    Vector vData = null;
    Enumeration elementList;
    boolean bFound = false;
    boolean change = false;
    vData = portalConnection.
          readMultiByteArrayAttribute( m_sObject,
          m_sUseAttr );
    // An empty attribute may mean the object lacks the auxiliary class holding it, so the class is
    // added first unless the object is one of the listed portal types, which are left unchanged.
    if ( vData == null || vData.size() == 0 )
    {
      String objClass = portalConnection.getObjectType( m_sObject);

      // Add the auxiliary class for the attribute unless the object
      // is one of the portal object types listed below.
      if (objClass != null && !objClass.equals("bhPortal") &&
         !objClass.equals("bhGadget") &&
         !objClass.equals("bhPortalGroup") &&
         !objClass.equals("bhPage") &&
         !objClass.equals("bhTheme") &&
         !objClass.equals("bhPageSet") &&
         !objClass.equals("bhCommunity") &&
         !objClass.equals("bhModule") )
      {
        portalConnection.addAuxClass( m_sObject, m_sUseAttr );
      }
      if (vData == null)
        vData = new Vector();
    }
    elementList = vData.elements();
    while( elementList.hasMoreElements() )
    {
      byte1 = (byte[])elementList.nextElement();
      ObjectConfigRecord record = new ObjectConfigRecord();
      record.read( byte1 );
      if( record.isValid() )
      {
        // The first stored value whose header matches is the one replaced, and byte1 keeps that
        // value for the replace call.
        if( compareHeader( fileRecord, record ) )
        {
          bFound = true;
          break;
        }
      }
    }
    recordBytes = fileRecord.write();
    if ( bFound )
    {
      // An unchanged value is not rewritten.
      if (!Arrays.equals( recordBytes, byte1))
      {
        portalConnection.replaceByteArrayAttributeValue(
              m_sObject, m_sUseAttr, byte1, recordBytes);
      }
    }
    else
    {
      // A record with no match is added as a new value beside the existing ones.
      Vector vTemp = new Vector();
      vTemp.add( recordBytes );
      portalConnection.writeMultiByteArrayAttribute( m_sObject, m_sUseAttr, vTemp, change );
    }
  }

  /** 
   * Write an object configuration.  This will add the file records
   * into the directory object.
   */
  public void writeRecords ( PortalConnection portalConnection,  Vector vData )
    throws PortalDirectoryException
  {
    byte[] recordBytes = null;
    byte[] byte1 = null;
    Vector vConfigs = null;
    Enumeration vList;
    boolean bFound = false;
    boolean change = false;

    vConfigs = portalConnection.
          readMultiByteArrayAttribute( m_sObject,
          m_sUseAttr );
    // With no existing values there is nothing to match against, so every record is written in one
    // call.
    if ( vConfigs == null || vConfigs.size() == 0 )
    {
      // Add the auxiliary class for the attribute unless the object
      // is one of the portal object types listed below.
      String objClass = portalConnection.getObjectType(m_sObject);
      if (objClass != null && !objClass.equals("bhPortal") &&
         !objClass.equals("bhGadget") &&
         !objClass.equals("bhPortalGroup") &&
         !objClass.equals("bhPage") &&
         !objClass.equals("bhTheme") &&
         !objClass.equals("bhPageSet") &&
         !objClass.equals("bhCommunity") &&
         !objClass.equals("bhModule") )
      {
       portalConnection.addAuxClass( m_sObject, m_sUseAttr );
      }

      //Write all the records at once
      vConfigs = new Vector();
      for(int i = 0; i < vData.size(); i++)
      {
        ObjectConfigRecord rec = (ObjectConfigRecord)vData.elementAt(i);
        recordBytes = rec.write();
        vConfigs.add( recordBytes );
      }
      portalConnection.writeMultiByteArrayAttribute( m_sObject, m_sUseAttr, vConfigs, change );
      return;
    }

    // Each record is matched against the values read before this loop. Values added during the
    // loop are not seen, so two records with the same header both get added.
    for(int i = 0; i < vData.size(); i++)
    {
      ObjectConfigRecord rec = (ObjectConfigRecord)vData.elementAt(i);
      bFound = false;
      vList = vConfigs.elements();
      while( vList.hasMoreElements() )
      {
        byte1 = (byte[])vList.nextElement();
        ObjectConfigRecord record = new ObjectConfigRecord();
        record.read( byte1 );
        if( record.isValid() )
        {
          if( compareHeader( rec, record ) )
          {
            bFound = true;
            break;
          }
        }
      }
      recordBytes = rec.write();
      if(bFound)
      {
        portalConnection.replaceByteArrayAttributeValue(
              m_sObject, m_sUseAttr, byte1, recordBytes);
      }
      else
      {
        Vector vTemp = new Vector();
        vTemp.add( recordBytes );
        portalConnection.writeMultiByteArrayAttribute( m_sObject, m_sUseAttr, vTemp, change );
      }
    }
  }

  /** 
   * Write the portal records.  The existing records of the current portal
   * are deleted and the loaded records are written in their place.
   */
  public void writePortalRecords( PortalConnection portalConnection )
    throws PortalDirectoryException
  {
    byte[] recordBytes = null;
    boolean change = false;

    //Delete the existing records of the current portal
    deletePortalRecords( portalConnection );
    if( m_vect != null )
    {
      //Add the auxiliary class for the attribute unless the object
      //is one of the portal object types listed below
      String objClass = portalConnection.getObjectType(m_sObject);
      if (objClass != null && !objClass.equals("bhPortal") &&
         !objClass.equals("bhGadget") &&
         !objClass.equals("bhPortalGroup") &&
         !objClass.equals("bhPage") &&
         !objClass.equals("bhTheme") &&
         !objClass.equals("bhPageSet") &&
         !objClass.equals("bhCommunity") &&
         !objClass.equals("bhModule") )
      {
        portalConnection.addAuxClass( m_sObject, m_sUseAttr );
      }
      // go through each loaded record
      Enumeration records = m_vect.elements();
      Vector vRecords = new Vector();
      while( records.hasMoreElements() )
      {
        ObjectConfigRecord r1 = (ObjectConfigRecord)records.nextElement();
        recordBytes = r1.write();
        vRecords.add( recordBytes );
      }
      // An empty write is skipped, so a portal with no loaded records ends up with its values
      // removed.
      if (vRecords.size() > 0)
      {
        portalConnection.writeMultiByteArrayAttribute( m_sObject, m_sUseAttr, vRecords, change );
      }
    }
  }

  /** 
   * Delete an object configuration record
   */
  public void deleteRecord( PortalConnection portalConnection,
            ObjectConfigRecord fileRecord )
    throws PortalDirectoryException
  {
    byte[] byte1 = null;
    Vector vData = null;
    boolean bFound = false;
    vData = portalConnection.
          readMultiByteArrayAttribute( m_sObject,
          m_sUseAttr );
    if ( vData == null || vData.size() == 0 )
    {
      return;
    }

    Enumeration recordList = vData.elements();
    while( recordList.hasMoreElements() )
    {
      byte1 = (byte[])recordList.nextElement();
      ObjectConfigRecord record = new ObjectConfigRecord();
      record.read( byte1 );
      if( record.isValid() )
      {
        if( compareHeader( fileRecord, record ) )
        {
          // Only the first value whose header matches is deleted.
          vData.remove( byte1 );
          bFound = true;
          break;
        }
      }
    }
    if ( bFound )
    {
       portalConnection.deleteByteArrayAttributeValue(
             m_sObject, m_sUseAttr, byte1);
    }
  }

  /** 
   * Delete an object configuration record for the current portal
   */
  public void deletePortalRecords( PortalConnection portalConnection )
    throws PortalDirectoryException
  {
    byte[] byte1 = null;
    boolean bFound = false;
    Vector vData = portalConnection.
          readMultiByteArrayAttribute( m_sObject,
          m_sUseAttr );
    if ( vData == null || vData.size() == 0 )
    {
      return;
    }

    // Matches are gathered first and removed after the loop, because the enumeration is still in
    // use.
    Vector dv = new Vector();
    Enumeration recordList = vData.elements();
    while( recordList.hasMoreElements() )
    {
      byte1 = (byte[])recordList.nextElement();
      ObjectConfigRecord record = new ObjectConfigRecord();
      record.read( byte1 );
      if( record.isValid() )
      {
        if( m_sPortalGUID == null )
        {
          dv.add( byte1 );
          bFound = true;
        }
        else
        {
          if( m_sPortalGUID.equals( record.getPCO() ) )
          {
            dv.add( byte1 );
            bFound = true;
          }
        }
      }
    }
    if ( bFound )
    {
      recordList = dv.elements();
      while( recordList.hasMoreElements() )
      {
          byte1 = (byte[])recordList.nextElement();
          vData.remove( byte1 );
      }

      //write the remaining values of the attribute back to the directory
      boolean change = true;
      portalConnection.writeMultiByteArrayAttribute( m_sObject,
          m_sUseAttr, vData, change );
    }
  }

  /*
   * Accessor methods
   */

  /**
   * Get the "object config" records
   */
  public Vector getRecords()
  {
    return m_vect;
  }

  /**
   * Get the "object config" record count
   */
  public int getRecordCount()
    {
    int returnSize = 0;
    //get all the records of this type
    if ( m_vect != null )
     {
        returnSize = m_vect.size();
     }
    return returnSize;
  }
  /**
   * Get the total object config size loaded into this object
   */
  public int getTotalSize()
  {
    int returnSize = 0;
    //now, add up the hash code values of the object config records
    if ( m_vect != null )
    {
      ObjectConfigRecord record = null;
      Enumeration elementList = m_vect.elements();
      while( elementList.hasMoreElements() )
      {
        record = (ObjectConfigRecord)elementList.nextElement();
        // This adds up hash codes, not byte lengths, so the result is not a size and may overflow.
        returnSize += record.hashCode();
      }
    }
    return returnSize;    
  }

  /**
   * Get the fields matching the specified property type.
   */
  public Vector getRecords( int type )
  {
    ObjectConfigRecord record = null;
    Vector vector = new Vector();
    
    //get all the records of this type
    if ( m_vect != null )
    {
      Enumeration elementList = m_vect.elements();
      
      while( elementList.hasMoreElements() )
      {
        record = (ObjectConfigRecord)elementList.nextElement();
        int t = record.getType();
        if ( t == type )
        {
          vector.addElement( record );
        }
      }
    }

    return vector;
  }

  /**
   * Get the loaded record with the same header as the specified one,
   * or null if there is none.
   */
  public ObjectConfigRecord getRecord( ObjectConfigRecord inRecord )
  {
    ObjectConfigRecord outRecord = null;
    int index = 0;
    // m_vect must not be null here. It returns the first match by header.
    while ( (index < (m_vect.size())) &&
             !(compareHeader( inRecord, (ObjectConfigRecord)m_vect.get(index) ) ) )
       index++;

    if ( index < (m_vect.size()) )
       outRecord = (ObjectConfigRecord)m_vect.get(index);

    return outRecord;
  }

  /**
   * Method to compare byte arrays
   */
  public static boolean isEqual( byte[] byte1, byte[] byte2 )
  {
    boolean equal = true;
    int iLen = 0;
    
    // Two arrays of different length are never equal. Null arrays throw.
    if ( byte1.length == byte2.length )
    {
      iLen = byte1.length;
      for ( int i = 0 ; i < iLen ; i++ )
      {
        if ( byte1[i] != byte2[i] )
        {
          equal = false;
          break;
        }
      }
    }
    
    else
    {
      equal = false;
    }
    
    return equal;
  }
  
  /**
   * Method to compare headers
   */
  private boolean compareHeader( ObjectConfigRecord fileRec,
         ObjectConfigRecord dirRec )
  {
    boolean equal = false;

    // Headers match on type, scheme ID, gadget ID, PCO and object GUID. A null PCO or GUID on
    // fileRec throws.
    if ( (fileRec.getType() == dirRec.getType())
        && (fileRec.getSchemeID() == dirRec.getSchemeID())
        && (fileRec.getGadgetID() == dirRec.getGadgetID())
        && (fileRec.getPCO().equals( dirRec.getPCO() ))
        && (fileRec.getObjectGUID().equals( dirRec.getObjectGUID() ))
       )
    {
      equal = true;
    }
    return equal;
  }

  /**
   * Link the gadgets assigned in the schemes of the object, unlink the
   * gadgets no longer assigned and drop the assignments of missing gadgets.
   */
  public static void resolveLinks( PortalConnection connection,
      String distinguishedName )
    throws PortalDirectoryException
  {
    Vector deleteGadgets = null;
    String currGadgetDN = null;
    long startTime = 0;
    if( Debug.isLoggable( DEBUG_LEVEL_INFO ) )
    {
      startTime = System.currentTimeMillis();
      Debug.log( CCLASS_NAME, DEBUG_LEVEL_INFO, "resolveLinks::Start" );
    }

    // Build Inheritance from global config
    Inheritance inheritance = new Inheritance();
    inheritance.setBaseDirectoryObject( distinguishedName );
    inheritance.readAll( connection, null, true, false, true);

    Vector schemes = inheritance.getObjectSchemes();
    Vector schemes2 = inheritance.getBrandingAreaSchemes();
    Vector schemes3 = inheritance.getSchemeOverrides();

    if( Debug.isLoggable( DEBUG_LEVEL_INFO ) )
    {
      StringBuffer str = new StringBuffer( 60 );
      str.append( "resolveLinks::Build Inheritance " );
      str.append( System.currentTimeMillis() - startTime );
      str.append( "ms" );
      Debug.log( CCLASS_NAME, DEBUG_LEVEL_INFO, str.toString() );
      str.append( System.currentTimeMillis() - startTime );
    }

    // Fold the schemes into one vector
    if( schemes == null )
    {
      schemes = new Vector();
    }
    if( schemes2 != null )
    {
      // Object, branding-area and override schemes are all handled in one pass. addAll changes the
      // vector returned by the inheritance object.
      schemes.addAll(schemes2);
    }
    if( schemes3 != null )
    {
      schemes.addAll ( schemes3 );
    }

    /*
    * Walk all of the gadgets and build the list of gadgets to be linked.
    * We are dealing with each object in the inheritance hierachy
    */

    HashMap linkedObjectList = new HashMap();

    // Objects currently linked to the base object
    Vector linkedObjects = connection.readMultiStringAttribute(
                             distinguishedName,
                             "bhObjectList" );
    if( linkedObjects != null )
    {
      for( int i = 0; i < linkedObjects.size(); i++ )
      {
        String objectName = (String) linkedObjects.elementAt( i );
        // Keys are lowercased so DN lookups ignore case, while the value keeps the stored
        // spelling.
        linkedObjectList.put( objectName.toLowerCase(), objectName );
      }
    }

    // Linked objects not yet referenced by any scheme
    HashMap orphanedNodeList = new HashMap( linkedObjectList );

    // Keep track of which gadgets are valid and which are not
    HashMap gadgetFoundList = new HashMap();
    HashMap gadgetNotFoundList = new HashMap();

    Vector linkGadgetList = new Vector();
    // Linked objects by GUID, built when first needed
    HashMap gadgetIDHash = null;

    for( int i = 0; i < schemes.size(); i++ )
    {
      Scheme currentScheme = (Scheme)schemes.elementAt( i );
      boolean deletedGadgets = false;

      deleteGadgets = new Vector();

      // get all the gadgets
      Vector gadgets = currentScheme.getGadgetAssignments();
      if( gadgets != null )
      {
        for (int gadPos = 0; gadPos < gadgets.size(); gadPos++)
        {
          GadgetAssignment assignment = (GadgetAssignment) gadgets.elementAt(gadPos);

          currGadgetDN = assignment.getGadgetDN().toLowerCase();

          if( linkedObjectList.get( currGadgetDN ) != null )
          {
            orphanedNodeList.remove( currGadgetDN );
          }
          else if( isValidGadgetDN( connection, currGadgetDN, gadgetFoundList, gadgetNotFoundList ) )
          {
              linkGadgetList.add( currGadgetDN );
          }
          else
          {
            // Look the gadget up by its ID among the linked objects
            if( gadgetIDHash == null )
            {
              gadgetIDHash = new HashMap();
              if( linkedObjects != null )
              {
                for( int rowCnt = 0; rowCnt < linkedObjects.size(); rowCnt++ )
                {
                  String itemDN = (String) linkedObjects.elementAt( rowCnt );
                  String entryID = connection.getObjectGUID( itemDN );
                  if( entryID != null )
                  {
                    gadgetIDHash.put( entryID, itemDN );
                  }
                }
              }
            }
            String translateCurrGadgetDN = (String) gadgetIDHash.get( assignment.getGadgetID() );
            if( translateCurrGadgetDN != null )
            {
              // A gadget that was renamed or moved is repointed by GUID, and the flag forces the
              // scheme to be rewritten.
              assignment.setGadgetDN( translateCurrGadgetDN );
              orphanedNodeList.remove( translateCurrGadgetDN.toLowerCase() );
              deletedGadgets = true;
            }
            else
            {
              deleteGadgets.addElement( assignment );
            }
          } 
        }

        // Remove gadgets from the scheme if they do not exist
        Object currGadget = null;
        int deleteGadgetSize = deleteGadgets.size();
        for( int j = 0; j < deleteGadgetSize; j++ )
        {
            currGadget = deleteGadgets.elementAt(j);
            GadgetAssignment assignment = (GadgetAssignment)currGadget;
            // remove from temp list
            if( assignment.hasGadgetConfig() ) 
            {
               // Per-portal settings are removed before the assignment is dropped.
               assignment.deleteConfigSettings( connection,
                               currentScheme.getPortalID() );
            }
            gadgets.remove( currGadget );
        
            // set the modified gadget list back to the scheme
            currentScheme.setGadgetAssignments( gadgets );
            deletedGadgets = true;
        }
        // A scheme is written back only if an assignment was changed or removed.
        if( deletedGadgets )
        {
          // write new scheme
          currentScheme.writeSchemeSettings( connection,
                       currentScheme.getPortalID(),
                       currentScheme.getSchemeType() );
        }
      }
    }

    if( orphanedNodeList.size() > 0 )
    {
      // Keys are lowercased DNs, so the unlink uses the lowercased form.
      for( String objectName : (Set<String>) orphanedNodeList.keySet() )
      {
        if( connection.verifyObjectClass( objectName, "bhGadget" ) )
        {
          connection.unlinkObjects( distinguishedName, objectName );
        }
      }
    }

    if( Debug.isLoggable( DEBUG_LEVEL_INFO ) )
    {
      StringBuffer str = new StringBuffer( 60 );
      str.append( "resolveLinks::Before AddLinks " );
      str.append( System.currentTimeMillis() - startTime );
      str.append( "ms" );
      Debug.log( CCLASS_NAME, DEBUG_LEVEL_INFO, str.toString() );
      str.append( System.currentTimeMillis() - startTime );
    }

    /*
    * Convert the list of gadgets to link into an array
    */
    
    String linkGadgetArray[] = new String[linkGadgetList.size()];
    for ( int k = 0; k < linkGadgetList.size(); k++ )
        linkGadgetArray[k] = (String) linkGadgetList.get( k );
    
    // add all the valid gadgets to the group node
    connection.linkObjects( distinguishedName, "bhObjectList", linkGadgetArray, 
      "bhObjectList", false );

    if( Debug.isLoggable( DEBUG_LEVEL_INFO ) )
    {
      StringBuffer str = new StringBuffer( 60 );
      str.append( "resolveLinks::End " );
      str.append( System.currentTimeMillis() - startTime );
      str.append( "ms" );
      Debug.log( CCLASS_NAME, DEBUG_LEVEL_INFO, str.toString() );
      str.append( System.currentTimeMillis() - startTime );
    }
  }

  private static boolean isValidGadgetDN( PortalConnection connection,
      String gadgetDN, HashMap gadgetFoundList, HashMap gadgetNotFoundList )
    throws PortalDirectoryException
  {
    boolean dnFound = false;

    // check to see if the gadget exists
    if( gadgetFoundList.get( gadgetDN ) != null )
    {
      dnFound = true;
    }
    else
    {
      // if the gadget was never found
      if( gadgetNotFoundList.get( gadgetDN ) == null )
      {
        if( Debug.isLoggable( DEBUG_LEVEL_INFO ) )
        {
          Debug.log( CCLASS_NAME, DEBUG_LEVEL_INFO,
              "Look for gadget: " + gadgetDN );

        }
        try
        {
          if ( connection.getObjectType( gadgetDN ) != null )
          {
            gadgetFoundList.put( gadgetDN, gadgetDN );
            dnFound = true;
          }
          else
          {
            gadgetNotFoundList.put( gadgetDN, gadgetDN );
          }
        } catch (PortalDirectoryException ex) {
          // Only a gadget the directory says is gone counts as missing; any other error is passed on.
          if ( ex.getErrorCode() != PortalDirectoryException.EC_NO_SUCH_OBJECT )
            throw ex;
          gadgetNotFoundList.put( gadgetDN, gadgetDN );
        }
      } // ignore if gadget was not found
      
    }
    return dnFound;
  }

  // Private variables
  private Vector m_vect;
  private String m_sPortalGUID = null;

  // Attribute that the object configurations are stored in.
  private String m_sUseAttr = null;

  // Object name (distinguished name) of the object that the data
  // will be written into.
  private String m_sObject  = null;

  // Constants
  private static final String CCLASS_NAME = "ObjectConfig";
  private static final int DEBUG_LEVEL_INFO = 3;
}
