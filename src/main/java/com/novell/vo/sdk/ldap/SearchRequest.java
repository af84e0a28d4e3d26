/*
 * Holds the parameters of one LDAP search, converts them to and from BER, and runs the search
 * against the server's tree. parse reads the base DN, scope, alias mode, limits, typesOnly flag,
 * filter and requested attribute names in wire order, and encode writes them back in that same
 * order. process walks the tree from the base with a stack of search contexts and tests each
 * returned name with the filter. It queues a SearchResultEntry on the connection for each match,
 * then queues a SearchResultDone from a finally block, so the reply is closed even when the walk
 * throws.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 * Perform an LDAP search operation.
 */
public class SearchRequest extends ProtocolOp {
  private ldapString baseObject = null;
  private int scope = 0;
  private int derefAliases = 0;
  private int sizeLimit = 0;
  private int timeLimit = 0;
  private boolean typesOnly = false;
  private Filter filter = null;
  private Vector attributes = null;
  
  /**
   * Number of entries queued by process, checked against sizeLimit; it is never reset, so running
   * process twice on the same object continues the old count.
   */
  private int sent = 0;
  
  public SearchRequest() {
    baseObject = new ldapString();
    attributes = new Vector();
  }
  
  public void setBaseObject(ldapString v) {
    baseObject = v;
  }
  
  public ldapString getBaseObject() {
    return baseObject;
  }
  
  public void setScope(int v) {
    scope = v;
  }
  
  public int getScope() {
    return scope;
  }
  
  public void setDerefAliases(int v) {
    derefAliases = v;
  }
  
  public int getDerefAliases() {
    return derefAliases;
  }
  
  public void setSizeLimit(int v) {
    sizeLimit = v;
  }
  
  public int getSizeLimit() {
    return sizeLimit;
  }
  
  public void setTimeLimit(int v) {
    timeLimit = v;
  }
  
  public int getTimeLimit() {
    return timeLimit;
  }
  
  public void setTypesOnly(boolean v) {
    typesOnly = v;
  }
  
  public boolean getTypesOnly() {
    return typesOnly;
  }
  
  public void setFilter(Filter v) {
    filter = v;
  }
  
  public Filter getFilter() {
    return filter;
  }
  
  public void setAttributes(Vector v) {
    attributes = v;
  }
  
  public Vector getAttributes() {
    return attributes;
  }
  
  public void addAttribute(ldapString v) {
    attributes.addElement(v);
  }
  
  public int parse(BerDecoder decoder) throws Exception {
    int byteValue = decoder.parseByte();
    // The first byte must be the application constructed bits 0x60 combined with the search
    // request number; any other byte stops decoding.
    if (byteValue != (0x60 | SEARCHREQUEST)) {
      throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(byteValue));
    }
    // Content length taken from the header; it is returned to the caller, not the count of bytes
    // this method consumes.
    int messageLength = decoder.parseLength();
    baseObject = new ldapString(decoder.parseOctetString(4, new int[1]));
    scope = decoder.parseEnumeration();
    derefAliases = decoder.parseEnumeration();
    sizeLimit = decoder.parseInt();
    timeLimit = decoder.parseInt();
    typesOnly = decoder.parseBoolean();
    filter = new Filter();
    // The filter gets the server before parsing so that its apply can reach the server's tree
    // later, as SubstringFilter.apply does through getServer.
    filter.setServer(getServer());
    filter.parse(decoder);
    
    int[] length = new int[1];
    length[0] = 0;
    // parseSeq consumes the attribute list header and stores its content length; the loop then
    // reads OCTET STRINGs until that many bytes are used, so names of 4 and 6 encoded bytes give a
    // length of 10 and two passes.
    decoder.parseSeq(length);
    int start = decoder.getParsePosition();
    int pos = start;
    while ((pos - start) < length[0]) {
      ldapString attrName = new ldapString(decoder.parseOctetString(4, new int[1]));
      // Empty names are dropped; names are appended to whatever the vector already holds, so a
      // reused object accumulates them.
      if (attrName.length() > 0) {
        attributes.addElement(attrName);
      }
      pos = decoder.getParsePosition();
    }
    return messageLength;
  }
  
  public void encode(BerEncoder encoder) throws Exception {
    encoder.beginSeq(0x60 | SEARCHREQUEST);
    encoder.encodeOctetString(baseObject.getBytes(), 4);
    // Tag 10 is ENUMERATED, matching parseEnumeration in parse; the two limits use the default
    // INTEGER tag.
    encoder.encodeInt(scope, 10);
    encoder.encodeInt(derefAliases, 10);
    encoder.encodeInt(sizeLimit);
    encoder.encodeInt(timeLimit);
    encoder.encodeBoolean(typesOnly);
    filter.encode(encoder);
    
    // 48 is a SEQUENCE holding the attribute names; the first endSeq after it closes this list and
    // the second closes the whole request.
    encoder.beginSeq(48);
    for (int i = 0; i < attributes.size(); i++) {
      encoder.encodeOctetString(((ldapString)attributes.elementAt(i)).getBytes(), 4);
    }
    encoder.endSeq();
    encoder.endSeq();
  }
  
  /**
   * An empty request list accepts every attribute. Matching ignores case and, on a hit, replaces
   * the attribute's type with the requested spelling, so asking for CN turns a stored cn into CN
   * in the result's own Attribute object.
   */
  private boolean isAttributeInList(Attribute a) {
    if (attributes.size() == 0) {
      return true;
    }
    
    for (int i = 0; i < attributes.size(); i++) {
      ldapString ls = (ldapString)attributes.elementAt(i);
      if (ls.toString().equalsIgnoreCase(a.type.toString())) {
        a.type = ls;
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Walks the tree from the base object according to the scope, queues an entry
   * for every match and finally queues the SearchResultDone.
   */
  public void process() throws Exception {
    // Result code shared with startSearch, which may set it; a nonzero value stops the walk and
    // becomes the code of the done message.
    int[] code = new int[1];
    
    try {
      // Only the scope 1 start and the per-result starts under scope 2 pass this flag; the base
      // start for scopes 0 and 2 passes false.
      boolean searchSubords = true;
      if (scope == 0) {
        searchSubords = false;
      }
      
      // Parallel stacks with the top at index 0: searchPath holds the open contexts and ptr holds
      // the index of the next result to fetch from each one.
      Vector searchPath = new Vector();
      Vector ptr = new Vector();
      
      Object context = null;
      
      // Scopes 0 and 2 open the base itself and scope 1 opens it with subordinates; any other
      // value opens nothing, so the loop never runs and the done message carries code 0.
      if (scope == 0 || scope == 2) {
        context = lc.ls.myTree.startSearch(baseObject.toString(), false, code);
        if (context != null) {
          searchPath.addElement(context);
          ptr.addElement(new Integer(0));
        }
      }
      if (scope == 1) {
        context = lc.ls.myTree.startSearch(baseObject.toString(), searchSubords, code);
        if (context != null) {
          searchPath.addElement(context);
          ptr.addElement(new Integer(0));
        }
      }
      
      // a size limit of 0 means no limit
      while (searchPath.size() > 0 && code[0] == 0 && (sizeLimit == 0 || sent < sizeLimit)) {
        context = searchPath.elementAt(0);
        Integer iCounter = (Integer)ptr.elementAt(0);
        int iLoop = iCounter.intValue();
        // Fetch the result at the current index, then store index plus one in place of the old
        // Integer; a counter of 0 fetches result 0 and leaves 1.
        pTreeSearchResult searchResult = lc.ls.myTree.getNextSearchResult(context, iLoop);
        iCounter = new Integer(++iLoop);
        ptr.remove(0);
        ptr.add(0, iCounter);
        // A null result means this context is exhausted, so it and its counter are popped and the
        // walk resumes with the context below.
        if (searchResult == null) {
          searchPath.remove(0);
          ptr.remove(0);
          continue;
        } else {
          // Under scope 2 each result opens its own context, pushed on top, so after this result
          // is filtered the walk descends into its subtree before the remaining siblings.
          if (scope == 2) {
            context = lc.ls.myTree.startSearch(searchResult.name.toString(), searchSubords, code);
            if (context != null) {
              searchPath.add(0, context);
              ptr.add(0, new Integer(0));
            }
          }
          // Only the entry name is passed to the filter.
          if (filter.apply(searchResult.name)) {
            SearchResultEntry entry = new SearchResultEntry();
            // Sharing the connection and message ID lets the entry queue itself on this connection
            // under the request's ID.
            entry.setConnection(lc);
            entry.setMessageID(messageID);
            entry.setObjectName(searchResult.name);
            PartialAttributeList attributeList = new PartialAttributeList();
            for (int a = 0; a < searchResult.attributes.size(); a++) {
              Attribute attr = (Attribute)searchResult.attributes.elementAt(a);
              if (isAttributeInList(attr)) {
                attributeList.addAttribute(attr);
              }
            }
            entry.setAttributes(attributeList);
            entry.process();
            sent++;
          }
        }
      }
    } catch (Exception e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      // Any exception ends the walk with result code 1; entries already queued stay queued ahead
      // of the done message.
      code[0] = 1;
    } finally {
      // The done message reuses the request ID and is encoded before queueing, because the
      // connection thread sends the bytes held in its data field.
      ldapMessage glm = new ldapMessage();
      glm.setMessageID(messageID);
      
      SearchResultDone doneRes = new SearchResultDone();
      doneRes.setResultCode(code[0]);
      doneRes.setMatchedDN(baseObject);
      glm.setProtocolOp(doneRes);
      glm.encode();
      lc.sendMsgQueue.addElement(glm);
    }
  }
  
  public String toString() {
    String ret = "";
    ret += super.toString();
    ret += "\n  baseObject = " + baseObject.toString();
    ret += "\n  scope = " + scope;
    ret += "\n  derefAliases = " + derefAliases;
    ret += "\n  sizeLimit = " + sizeLimit;
    ret += "\n  timeLimit = " + timeLimit;
    ret += "\n  typesOnly = " + typesOnly;
    ret += "\n  filters:" + filter.toString();
    ret += "\n  Attributes:";
    for (int i = 0; i < attributes.size(); i++) {
      ret += "\n    " + attributes.elementAt(i).toString();
    }
    return ret;
  }
}
