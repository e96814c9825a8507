package com.lanlazo.mccplugin.api;

import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ScanConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends requests to the check and batch endpoints below a base URL. */
public final class CheckApiClient extends RequestSender {
  /**
   * Every request URL is this value followed by a path that starts with a slash, so a trailing
   * slash here gives a doubled one.
   */
  private String baseUrl;

  public CheckApiClient(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public final void onJsonResult(int responseCode, String url, final JSONObject json) {
    // Config is read from the session on every call, so a changed timeout, language or header set
    // applies to the next request.
    ScanConfig c = PluginSession.getInstance().config;
    // The url argument becomes the path below /api/check/. The first listener passes the parsed
    // body to callback.onSuccess; the second calls callback.onCancel without the status or body.
    postJson(c.httpTimeout, baseUrl + "/api/check/" + url, c.httpAuthorization, c.httpHeaders, json, null,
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
  public final void onMessage(String message) {
    ScanConfig c = PluginSession.getInstance().config;
    // Sends no body; the message is the path below /api/batch/.
    postJson(c.httpTimeout, baseUrl + "/api/batch/" + message, c.httpAuthorization, c.httpHeaders, null, null,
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
  public final void onKeyValue(String key, String value) {
    ScanConfig c = PluginSession.getInstance().config;
    // Key "a" and value "b" give /api/check/a/b; no body is sent.
    postJson(c.httpTimeout, baseUrl + "/api/check/" + key + "/" + value, c.httpAuthorization, c.httpHeaders, null, null,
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
  public final void onNamedJsonResult(String key, String value, final JSONObject json) {
    ScanConfig c = PluginSession.getInstance().config;
    // Same path as onKeyValue, but json is sent as the body.
    postJson(c.httpTimeout, baseUrl + "/api/check/" + key + "/" + value, c.httpAuthorization, c.httpHeaders, json, null,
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
  public final void onJsonForKey(String key, final JSONObject json) {
    ScanConfig c = PluginSession.getInstance().config;
    // Key "a" gives /api/batch/a/post.
    postJson(c.httpTimeout, baseUrl + "/api/batch/" + key + "/post", c.httpAuthorization, c.httpHeaders, json, null,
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
  public final void onJson(JSONObject json) {
    ScanConfig c = PluginSession.getInstance().config;
    // Posts to /api/batch itself, with no segment after it.
    postJson(c.httpTimeout, baseUrl + "/api/batch", c.httpAuthorization, c.httpHeaders, json, null,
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
  public final void onUpdate(String oid, String oidType, final JSONObject updates) {
    ScanConfig c = PluginSession.getInstance().config;
    // Oid "7" and oidType "t" give /api/check/7/t/flexiblefields, with updates as the body.
    postJson(c.httpTimeout, baseUrl + "/api/check/" + oid + "/" + oidType + "/flexiblefields", c.httpAuthorization, c.httpHeaders, updates, null,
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
      }, null);
  }

}
