/* Part of the ActionCable client stand-in (see ActionCable): one channel's callbacks. */
package com.hosopy.actioncable;

import com.google.gson.JsonElement;

/**
 * Holds callbacks only; this stub cannot send actions to the server, which the client library
 * allows through perform.
 */
public class Subscription {
  public interface ConnectedCallback {
    void call();
  }

  public interface RejectedCallback {
    void call();
  }

  public interface ReceivedCallback {
    void call(JsonElement data);
  }

  public interface FailedCallback {
    void call(ActionCableException e);
  }

  final String identifier;
  ConnectedCallback onConnected;
  RejectedCallback onRejected;
  ReceivedCallback onReceived;
  FailedCallback onFailed;

  Subscription(Channel channel) {
    identifier = channel.toIdentifier();
  }

  public Subscription onConnected(ConnectedCallback callback) {
    onConnected = callback;
    return this;
  }

  public Subscription onRejected(RejectedCallback callback) {
    onRejected = callback;
    return this;
  }

  public Subscription onReceived(ReceivedCallback callback) {
    onReceived = callback;
    return this;
  }

  public Subscription onFailed(FailedCallback callback) {
    onFailed = callback;
    return this;
  }
}
