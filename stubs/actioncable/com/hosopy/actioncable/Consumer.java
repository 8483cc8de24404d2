/*
 * Part of the ActionCable client stand-in (see ActionCable): the connection. After the server's
 * welcome it subscribes each channel; it hands confirmations, rejections and messages to their
 * subscription, and connection failures to every subscription.
 */
package com.hosopy.actioncable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Consumer {
  public static class Options {
    public Map<String, String> headers;
  }

  public class Subscriptions {
    public Subscription create(Channel channel) {
      Subscription subscription = new Subscription(channel);
      subscriptions.add(subscription);
      return subscription;
    }
  }

  private final URI uri;
  private final Options options;
  private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

  Consumer(URI uri, Options options) {
    this.uri = uri;
    this.options = options;
  }

  public Subscriptions getSubscriptions() {
    return new Subscriptions();
  }

  public void connect() {
    Request.Builder request = new Request.Builder().url(uri.toString());
    if (options.headers != null) {
      for (Map.Entry<String, String> header : options.headers.entrySet()) request.header(header.getKey(), header.getValue());
    }
    // This stub never reconnects after onFailure, while the client library can reconnect when its
    // options ask for it.
    new OkHttpClient().newWebSocket(request.build(), new WebSocketListener() {
      @Override
      public void onMessage(WebSocket webSocket, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String type = message.has("type") ? message.get("type").getAsString() : "";
        if (type.equals("welcome")) {
          for (Subscription subscription : subscriptions) {
            JsonObject subscribe = new JsonObject();
            subscribe.addProperty("command", "subscribe");
            subscribe.addProperty("identifier", subscription.identifier);
            webSocket.send(subscribe.toString());
          }
          return;
        }
        // Frames without an identifier are dropped here, such as the server's pings.
        if (!message.has("identifier")) return;
        for (Subscription subscription : subscriptions) {
          if (!subscription.identifier.equals(message.get("identifier").getAsString())) continue;
          if (type.equals("confirm_subscription") && subscription.onConnected != null) subscription.onConnected.call();
          else if (type.equals("reject_subscription") && subscription.onRejected != null) subscription.onRejected.call();
          else if (message.has("message") && subscription.onReceived != null) subscription.onReceived.call(message.get("message"));
        }
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        for (Subscription subscription : subscriptions) {
          if (subscription.onFailed != null) subscription.onFailed.call(new ActionCableException(t));
        }
      }
    });
  }
}
