/*
 * Stand-in for the ActionCable Java client (com.hosopy.actioncable), which no registry serves: a
 * small working client with only what the app calls. It speaks ActionCable's JSON protocol over
 * okhttp's WebSocket.
 */
package com.hosopy.actioncable;

import java.net.URI;

public class ActionCable {
  public static Consumer createConsumer(URI uri, Consumer.Options options) {
    return new Consumer(uri, options);
  }
}
