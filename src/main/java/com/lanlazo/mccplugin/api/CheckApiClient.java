/*
 * Sends check and batch requests to a remote API and reports each reply only through the inherited
 * callback, never as a return value. Each public method reads the session's current ScanConfig,
 * builds a path below baseUrl from the batch and check ids, and hands the request to the inherited
 * postJson with two StatusListeners. The first listener parses the response body into a JSONObject
 * for callback.onSuccess, and the second calls callback.onCancel. Apart from baseUrl, the class
 * keeps no state of its own between calls.
 */
package com.lanlazo.mccplugin.api;

import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ScanConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends requests to the check and batch endpoints below a base URL. */
public final class CheckApiClient extends RequestSender {
  /**
   * Each method appends a path beginning with "/api/" to this root; nothing is inserted or trimmed
   * between them.
   */
  private String baseUrl;

  /**
   * The base is stored as given, with no validation or normalisation.
   */
  public CheckApiClient(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Posts json as the body to the check path of the given batch.
   */
  @Override
  public final void submitCheck(int captureOrder, String batchId, final JSONObject json) {
    // Config is read from the session on every call, so a changed timeout, authorization or header set
    // applies to the next request.
    ScanConfig config = PluginSession.getInstance().config;
    // The batch id becomes the path below /api/check/. The first listener passes the parsed
    // body to callback.onSuccess; the second calls callback.onCancel without the status or body.
    postJson(config.httpTimeout, baseUrl + "/api/check/" + batchId, config.httpAuthorization, config.httpHeaders, json, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          // If the body is not valid JSON, the exception is swallowed, so the callback gets
          // neither onSuccess nor onCancel for this request.
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  /**
   * Posts to the batch by id with no body, and the reply reaches the callback as in submitCheck,
   * including the silent drop of a non-JSON body.
   */
  @Override
  public final void loadChecks(String batchId) {
    ScanConfig config = PluginSession.getInstance().config;
    // Sends no body; the batch id is the path below /api/batch/.
    postJson(config.httpTimeout, baseUrl + "/api/batch/" + batchId, config.httpAuthorization, config.httpHeaders, null, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  @Override
  public final void deleteCheck(String batchId, String checkId) {
    ScanConfig config = PluginSession.getInstance().config;
    // Batch "a" and check "b" give /api/check/a/b; no body is sent.
    postJson(config.httpTimeout, baseUrl + "/api/check/" + batchId + "/" + checkId, config.httpAuthorization, config.httpHeaders, null, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          // A reply that cannot be parsed, an empty body among them, is dropped here without any
          // callback.
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  @Override
  public final void updateCheck(String batchId, String checkId, final JSONObject json) {
    ScanConfig config = PluginSession.getInstance().config;
    // Same path as deleteCheck, but json is sent as the body.
    postJson(config.httpTimeout, baseUrl + "/api/check/" + batchId + "/" + checkId, config.httpAuthorization, config.httpHeaders, json, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  @Override
  public final void confirmBatch(String batchId, final JSONObject json) {
    ScanConfig config = PluginSession.getInstance().config;
    // Batch "a" gives /api/batch/a/post.
    postJson(config.httpTimeout, baseUrl + "/api/batch/" + batchId + "/post", config.httpAuthorization, config.httpHeaders, json, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  @Override
  public final void openBatch(JSONObject json) {
    ScanConfig config = PluginSession.getInstance().config;
    // No id exists yet, so the request goes to the collection path /api/batch with json as the
    // body, and the parsed reply goes to callback.onSuccess.
    postJson(config.httpTimeout, baseUrl + "/api/batch", config.httpAuthorization, config.httpHeaders, json, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      },
      null);
  }

  @Override
  public final void updateFlexibleFields(String batchId, String checkId, final JSONObject fields) {
    ScanConfig config = PluginSession.getInstance().config;
    // Batch "7" and check "t" give /api/check/7/t/flexiblefields, with the fields as the body.
    postJson(config.httpTimeout, baseUrl + "/api/check/" + batchId + "/" + checkId + "/flexiblefields", config.httpAuthorization, config.httpHeaders, fields, null,
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          // As in the other methods, a parse failure ends the request with no callback at all.
          try {
            callback.onSuccess(new JSONObject(body));
          } catch (JSONException e) {
          }
        }
      },
      new StatusListener() {
        @Override
        public final void onStatus(int statusCode, String body) {
          callback.onCancel();
        }
      }, null);
  }

}
