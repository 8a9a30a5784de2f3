/*
 * Sends the feature-listing command through the interpreter, checks the reply, and stores each
 * reply line after the first, stopping at one starting with the end marker.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class FeatRequest extends AbstractRequest {


  /**
   * Returns a copy so callers cannot change the stored features; before execute succeeds the array
   * is null, so clone throws NullPointerException.
   */
  public String[] getFeatures() {
    return (String[]) features.clone();
  }

  @Override
  public boolean isValid() {
    return true;
  }


  @Override
  public void execute(ClientProtocolInterpreter interpreter) throws FtpException {
    Preconditions.checkNotNull(interpreter);
    assertIsValid();

    interpreter.sendCommand(featCommand);
    String reply = interpreter.receiveReply();
    assertIsPositive(reply);
    BufferedReader reader = new BufferedReader(new StringReader(reply));

    List featureList = new ArrayList();
    try {
      reader.readLine(); // discard the 1st line
      for (String line; (line = reader.readLine()) != null; ) {
        // Lowercasing makes the end-marker match case-insensitive; the end line itself is not
        // stored.
        if (line.toLowerCase().startsWith(endMarker)) {
          break;
        }
        featureList.add(line);
      }
      features = (String[]) featureList.toArray(new String[featureList.size()]);
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
  }


  private String[] features;

  private static final String featCommand = "".intern();
  private static final String endMarker = "".intern();

}
