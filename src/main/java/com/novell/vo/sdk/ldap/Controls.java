/*
 * Holds a list of Control objects and reads or writes them as one BER container. parse reads
 * Controls until the declared length is consumed. encode writes the [0] constructed wrapper only
 * when the list is non-empty, so an empty list produces no bytes.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class Controls extends ldapBase {
  // Controls ::= SEQUENCE OF control Control
  private Vector controls = new Vector();

  public void setControls(Vector controls) {
    this.controls = controls;
  }

  public Vector getControls() {
    return controls;
  }

  public void addControl(Control control) {
    controls.addElement(control);
  }

  public void parse(BerDecoder ber) throws Exception {
    int[] seqSize = new int[1];
    try {
      // If parseSeq throws, parsing stops without error and the list is left as it was.
      ber.parseSeq(seqSize);
    }
    catch (Exception e) {
      // no controls present
      return;
    }

    int len = ber.getParsePosition();

    // Offsets are counted from the start of the content, so each Control.parse must advance the
    // decoder for the loop to end.
    for (int i = len; (i - len) < seqSize[0]; i = ber.getParsePosition()) {
      Control control = new Control();
      control.parse(ber);
      controls.addElement(control);
    }
  }

  public void encode(BerEncoder ber) throws Exception {
    if (controls.size() > 0) {
      // create the outer sequence, context tag [0] constructed
      ber.beginSeq(0xA0);

      for (int i = 0; i < controls.size(); i++) {
        ((Control)controls.elementAt(i)).encode(ber);
      }

      ber.endSeq();
    }
  }

  public void process() {
  }

  public String toString() {
    String out = "";
    for (int i = 0; i < controls.size(); i++) {
      out += "\n  " + ((Control)controls.elementAt(i)).toString();
    }
    return out;
  }
}
