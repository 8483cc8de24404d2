package com.brarefen.helper;

import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the app's server, at the base_url string.
 */
public class Api {
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
  /**
   * A single shared client, so connections and threads are pooled across all calls.
   */
  private static final OkHttpClient client = new OkHttpClient();

  private static String url(String path) {
    // Needs MainApplication.onCreate to have run. path is appended as is, so it starts with a
    // slash, e.g. "/questions/updates".
    return MainApplication.getAppContext().getResources().getString(R.string.base_url) + path;
  }

  /** Posts the JSON body; true when the server answers 2xx. */
  public static boolean postNetworkRequest(String path, String jsonBody, Object options) throws IOException {
    Request request = new Request.Builder().url(url(path)).post(RequestBody.create(jsonBody, JSON)).build();
    try (Response response = client.newCall(request).execute()) {
      // A non-2xx answer gives false; a network failure throws IOException instead.
      return response.isSuccessful();
    }
  }

  /** A GET with those query parameters; the caller closes the response. */
  public static Response getNetworkRequest(String path, Map<String, String> params, Object options) throws IOException {
    // HttpUrl.get throws IllegalArgumentException when base_url plus path is not an http or https
    // URL.
    HttpUrl.Builder url = HttpUrl.get(url(path)).newBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Values are percent-encoded here, so callers pass them unencoded.
      url.addQueryParameter(param.getKey(), param.getValue());
    }
    // Synchronous: on Android's main thread this throws NetworkOnMainThreadException.
    return client.newCall(new Request.Builder().url(url.build()).build()).execute();
  }
}
