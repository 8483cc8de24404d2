/* Part of the ActionCable client stand-in (see ActionCable): a channel name with its params. */
package com.hosopy.actioncable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Channel {
  private final JsonObject identifier = new JsonObject();

  public Channel(String channel) {
    identifier.addProperty("channel", channel);
  }

  public void addParam(String key, Object value) {
    identifier.add(key, new Gson().toJsonTree(value));
  }

  /** The identifier that the subscribe command and the server's answers carry. */
  String toIdentifier() {
    return identifier.toString();
  }
}
