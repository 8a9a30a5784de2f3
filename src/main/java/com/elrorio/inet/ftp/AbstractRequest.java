/*
 * Base for protocol requests: subclasses report validity and run against an interpreter, using the
 * shared checks to reject invalid requests and replies starting with either refused prefix.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

public abstract class AbstractRequest {

  public abstract boolean isValid();

  public abstract void execute(ClientProtocolInterpreter interpreter) throws FtpException;

  
  /**
   * Fails through Preconditions with the shared message whenever isValid returns false.
   */
  protected void assertIsValid() {
    Preconditions.checkState(isValid(), validationMessage);
  }

  protected void assertIsPositive(String reply) throws FtpException {
    if (reply.startsWith("") || reply.startsWith("")) {
      throw new FtpException(reply);
    }
  }


  private static final String validationMessage = "".intern();
}
