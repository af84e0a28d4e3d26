package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * An attribute description and a value, compared against entries through the server's tree.
 */
public class AttributeValueAssertion extends ldapBase {
  //AttributeValueAssertion ::= SEQUENCE {
  //     attributeDesc   AttributeDescription,
  //     assertionValue  AssertionValue }

  private ldapString attributeDesc= new ldapString();
  private ldapString assertionValue = new ldapString();

  public void setAttributeDesc(ldapString attributeDesc) {
    this.attributeDesc = attributeDesc;
  }

  public ldapString getAttributeDesc() {
    return attributeDesc;
  }

  public void setAssertionValue(ldapString assertionValue) {
    this.assertionValue = assertionValue;
  }

  public ldapString getAssertionValue() {
    return assertionValue;
  }

  /**
   * Consumes its own SEQUENCE header. encode does not write one, so round-tripping needs a
   * caller-supplied wrapper.
   */
  public int parse(BerDecoder ber) throws Exception {
    int [] seqSize = new int[1];
    ber.parseSeq(seqSize);

    // get attribute description
    attributeDesc = new ldapString(ber.parseOctetString(4, new int[1]));

    // get assertion value
    assertionValue = new ldapString(ber.parseOctetString(4, new int[1]));

    return seqSize[0];
  }

  /**
   * Writes only the two strings. The caller must open the SEQUENCE, as CompareRequest does with
   * 0x30.
   */
  public void encode(BerEncoder ber) throws Exception {

    // add the attribute description
    ber.encodeOctetString(attributeDesc.getBytes(), 4);

    // add the assertion value
    ber.encodeOctetString(assertionValue.getBytes(), 4);
  }

  /**
   * Applies the assertion to an entry for one of the filter types
   * equality, greater-or-equal, less-or-equal or approximate match.
   *
   * @param entity entry to compare
   * @param filterType the filter type of the assertion
   * @return result of the comparison of entity and assertion value
   *
   */
  public boolean apply(ldapString entity, int filterType) {
    // if the assertionValue is a member of entity return true
    // else return false
    if (filterType == Filter.EQUALITYMATCH) {
      // equals
      return getServer().myTree.match(0, entity.toString(), attributeDesc.toString(), assertionValue,1);
    }
    else if (filterType == Filter.GREATEROREQUAL) {
      // greater than or equal to
      return getServer().myTree.match(2,entity.toString(), attributeDesc.toString(), assertionValue,1);
    }
    else if (filterType == Filter.LESSOREQUAL) {
      // less than or equal to
      return getServer().myTree.match(2,entity.toString(), attributeDesc.toString(), assertionValue,-1);
    }
    else if (filterType == Filter.APPROXMATCH) {
      // approx
      return getServer().myTree.match(0,entity.toString(), attributeDesc.toString(), assertionValue,1);
      }
    
    // Any filter type other than the four above never matches. Approximate match calls match
    // exactly as equality does. The two ordering tests differ only in the last argument, 1 or -1.
    return false;
  }

  public String toString() {
    String out = "";
    out += "Attribute Description = " + attributeDesc.toString();
    out += "\n    Assertion Value = " + assertionValue.toString();
    return out;
  }
}
