/* Part of the ActionCable client stand-in (see ActionCable). */
package com.hosopy.actioncable;

public class ActionCableException extends Exception {
  public ActionCableException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
