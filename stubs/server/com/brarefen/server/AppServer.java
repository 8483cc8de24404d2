/*
 * Stand-in for the app's server, which can't be had here: a small working replacement, on okhttp's
 * MockWebServer, serving on this machine the paths that the app calls. It answers only with what it
 * was posted or loaded from the data file named at its start, and on the ActionCable endpoint at
 * ws_url it broadcasts what it is given. Tests and the example start it on the port that the
 * base_url string names.
 */
package com.brarefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AppServer extends Dispatcher {
  public final List<JsonObject> sessionItems = new ArrayList<>();
  public final List<JsonObject> responses = new ArrayList<>();
  public final List<JsonObject> questionVisits = new ArrayList<>();
  public final List<JsonObject> quizAnswers = new ArrayList<>();
  /** Questions, each with its mod_id, that question updates hand out. */
  public final List<JsonObject> questions = new ArrayList<>();
  /** Responses a page of download_online_question_responses_v2 holds. */
  public int pageSize = 100;
  private int failureStatus;
  /** Confirmed LiveQuizQuestionUpdateChannel subscriptions: socket, identifier and quiz_id. */
  private final List<Object[]> quizSubscriptions = new CopyOnWriteArrayList<>();
  private final MockWebServer server = new MockWebServer();

  /**
   * data, where given: a JSON file whose online_question_responses and questions the server holds
   * from the start.
   */
  public AppServer(File data) throws IOException {
    if (data != null) {
      JsonObject loaded = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
      if (loaded.has("online_question_responses")) addAll(responses, loaded.getAsJsonArray("online_question_responses"));
      if (loaded.has("questions")) addAll(questions, loaded.getAsJsonArray("questions"));
    }
    server.setDispatcher(this);
  }

  /** Serves at the host and port of baseUrl. */
  public AppServer start(String baseUrl) throws IOException {
    server.start(HttpUrl.get(baseUrl).port());
    return this;
  }

  public void stop() throws IOException {
    server.shutdown();
  }

  /** From now on every request is answered with this HTTP status (0: served normally again). */
  public void failWith(int status) {
    failureStatus = status;
  }

  /**
   * Sends message to the subscribers of the quiz, standing in for the teacher's side; gives how
   * many it reached.
   */
  public int broadcast(int quizId, JsonObject message) {
    int reached = 0;
    for (Object[] subscription : quizSubscriptions) {
      if ((Integer) subscription[2] != quizId) continue;
      JsonObject frame = new JsonObject();
      frame.addProperty("identifier", (String) subscription[1]);
      frame.add("message", message);
      ((WebSocket) subscription[0]).send(frame.toString());
      reached++;
    }
    return reached;
  }

  private WebSocketListener cable() {
    return new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        webSocket.send("{\"type\":\"welcome\"}");
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        JsonObject command = JsonParser.parseString(text).getAsJsonObject();
        if (!command.get("command").getAsString().equals("subscribe")) return;
        String identifier = command.get("identifier").getAsString();
        JsonObject channel = JsonParser.parseString(identifier).getAsJsonObject();
        boolean quizChannel = channel.get("channel").getAsString().equals("LiveQuizQuestionUpdateChannel") && channel.has("quiz_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("identifier", identifier);
        answer.addProperty("type", quizChannel ? "confirm_subscription" : "reject_subscription");
        webSocket.send(answer.toString());
        if (quizChannel) quizSubscriptions.add(new Object[] {webSocket, identifier, channel.get("quiz_id").getAsInt()});
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        quizSubscriptions.removeIf(subscription -> subscription[0] == webSocket);
      }
    };
  }

  @Override
  public synchronized MockResponse dispatch(RecordedRequest request) {
    if (failureStatus != 0) return new MockResponse().setResponseCode(failureStatus).setBody("server error " + failureStatus);
    HttpUrl url = request.getRequestUrl();
    switch (request.getMethod() + " " + url.encodedPath()) {
      case "POST /online_tests/sync_session_and_responses": {
        JsonObject body = body(request);
        sessionItems.add(body.getAsJsonObject("session_item"));
        for (JsonElement response : body.getAsJsonArray("responses")) {
          JsonObject stored = response.getAsJsonObject();
          stored.addProperty("verified", stored.get("verified").getAsInt() != 0);
          responses.add(stored);
        }
        addAll(questionVisits, body.getAsJsonArray("question_visits"));
        return json(new JsonObject());
      }
      case "GET /online_tests/download_online_question_responses_v2": {
        int offset = Integer.parseInt(url.queryParameter("offset"));
        JsonArray page = new JsonArray();
        for (int i = offset * pageSize; i < Math.min(responses.size(), (offset + 1) * pageSize); i++) page.add(responses.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("is_last_batch", (offset + 1) * pageSize >= responses.size());
        answer.add("online_question_responses", page);
        return json(answer);
      }
      case "GET /questions/updates": {
        long modId = Long.parseLong(url.queryParameter("mod_id"));
        JsonArray updated = new JsonArray();
        for (JsonObject question : questions) {
          if (question.get("mod_id").getAsLong() > modId) updated.add(question);
        }
        return json(updated);
      }
      case "GET /cable":
        return new MockResponse().withWebSocketUpgrade(cable());
      case "POST /live_quiz/answer":
        quizAnswers.add(body(request));
        return json(new JsonObject());
      default:
        return new MockResponse().setResponseCode(404);
    }
  }

  private static JsonObject body(RecordedRequest request) {
    return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
  }

  private static MockResponse json(JsonElement body) {
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
  }

  private static void addAll(List<JsonObject> list, JsonArray items) {
    for (JsonElement item : items) list.add(item.getAsJsonObject());
  }
}
