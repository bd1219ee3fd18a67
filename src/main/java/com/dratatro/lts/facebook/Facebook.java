/*
 * Bridges a cocos2d-x native layer to the Facebook Android SDK through static methods for setup,
 * login and permissions, Graph API calls, share and game-request dialogs, and app event logging.
 * create must run first: it configures and initializes the SDK, builds the shared CallbackManager
 * and then calls initNative. Login, share and game-request callbacks are registered on that
 * CallbackManager, and onActivityResult feeds activity results into it, which is how those flows
 * report back. Outcomes go to the JNI callback objects, mostly as JSON strings, and Graph API
 * results arrive asynchronously.
 */
package com.dratatro.lts.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.jni.callback.Callback_Boolean_String;
import org.cocos2dx.jni.callback.Callback_Int_String;
import org.cocos2dx.jni.callback.Callback_String;
import org.cocos2dx.jni.callback.Callback_Void;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{

  /**
   * Shared by every login, share and request callback registration; it stays null until create
   * runs, which is why onActivityResult checks it.
   */
  private static CallbackManager callbackManager;

  /**
   * Implemented in native code; create calls it only after the SDK and callbackManager are ready.
   */
  private static native void initNative();

  /**
   * Order matters: the client token and application id are set before sdkInitialize reads them,
   * and callbackManager exists before initNative runs.
   */
  public static void create(String token, String appId)
  {
    Log.d("Facebook", String.format("J: Facebook.create appID: '%s'", appId));
    FacebookSdk.setClientToken(token);
    FacebookSdk.setApplicationId(appId);
    FacebookSdk.sdkInitialize(Cocos2dxHelper.getActivity());
    callbackManager = CallbackManager.Factory.create();
    initNative();
  }

  /**
   * Only logs; all real setup happens in create.
   */
  public static void init()
  {
    Log.d("Facebook", "J: Facebook.init");
  }

  public static String getSdkVersion()
  {
    Log.d("Facebook", "J: Facebook.getSdkVersion");
    return FacebookSdk.getSdkVersion();
  }

  public static void setAppID(String id)
  {
    FacebookSdk.setApplicationId(id);
  }

  public static void setClientToken(String token)
  {
    FacebookSdk.setClientToken(token);
  }

  /**
   * Returns an empty string rather than null when there is no current token.
   */
  public static String getUserID()
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    return (token != null) ? token.getUserId() : "";
  }

  /**
   * isLoggedIn depends on this empty-string result when there is no token.
   */
  public static String getAccessToken()
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    return (token != null) ? token.getToken() : "";
  }

  // For Sharing
  public static boolean canPresentWithFBApp(Map<String, String> params)
  {
    // params
    //   @type (0 - unknown, 1 - link, 2 - image)
    //   @link - if type link
    //   @image - if type image
    int type = Integer.parseInt(getOrDefault(params, "type", "0"));
    // Types are numeric here, unlike the "link"/"photo" strings used by buildContent; a
    // non-numeric type makes parseInt throw NumberFormatException.
    ShareDialog shareDialog = new ShareDialog(Cocos2dxHelper.getActivity());

    if (type == 0) // unknown
    {
      return false;
    }
    else if (type == 1) // link
    {
      // Asks whether the native Facebook app could show this content; a missing link parses the
      // empty default string.
      ShareContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(getOrDefault(params, "link", ""))).build();
      return shareDialog.canShow(content, ShareDialog.Mode.NATIVE);
    }
    else if (type == 2) // photo
    {
      // decodeFile returns null when the path cannot be decoded, so the photo is built with a null
      // bitmap.
      Bitmap image = BitmapFactory.decodeFile(getOrDefault(params, "image", ""));
      SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
      ShareContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
      return shareDialog.canShow(content, ShareDialog.Mode.NATIVE);
    }
    return false;
  }

  /**
   * Matching is case-sensitive, and anything unrecognised falls back to GET, e.g. "post" or "PUT"
   * both give GET.
   */
  private static HttpMethod getHttpMethod(String httpMethod)
  {
    HttpMethod result = HttpMethod.GET;
    if (httpMethod.equals("GET"))
    {
      result = HttpMethod.GET;
    }
    else if (httpMethod.equals("POST"))
    {
      result = HttpMethod.POST;
    }
    else if (httpMethod.equals("DELETE"))
    {
      result = HttpMethod.DELETE;
    }
    return result;
  }

  /**
   * Parses paramsJson into a Bundle with fromJson; malformed JSON answers the callback
   * synchronously with false and an error object whose message is escaped by JSONObject.quote,
   * e.g. paramsJson "{" yields {"error":"malformed params JSON", "message":"..."}.
   */
  public static void api(String path, String httpMethod, String paramsJson, Callback_Boolean_String callback)
  {
    // paramsJson - JSON string
    try
    {
      Log.d("Facebook", String.format("J: Facebook.api path:'%s', params: %s", path, paramsJson));
      api(path, getHttpMethod(httpMethod), fromJson(new JSONObject(paramsJson)), callback);
    }
    catch (JSONException e)
    {
      Log.e("Facebook", String.format("J: Facebook.api path:'%s', params: %s, error: '%s'", path, paramsJson, e.getMessage()));
      e.printStackTrace();
      callback.call(false, String.format("{\"error\":\"malformed params JSON\", \"message\":%s}", JSONObject.quote(e.getMessage())));
    }
  }

  /**
   * Uses whatever access token is current, possibly none, and reports the outcome from the
   * response handler rather than returning it.
   */
  private static void api(String path, HttpMethod httpMethod, Bundle params, final Callback_Boolean_String callback)
  {
    // path like "/{game-id}/scores", "/me", "/me/achievements" etc.
    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
        path, params, httpMethod, (GraphResponse response) -> {
      // Success means the response has no error object; then the body goes out as a JSON string,
      // or "" when the response has no JSON object.
      try
      {
        int error = 0;
        if (response.getError() != null)
        {
          error = response.getError().getErrorCode();
        }
        // Drops the socket-timeout exception prefix so only the readable message is passed on.
        String errorText = response.getError() == null ? "" : response.getError().getErrorMessage().replace("java.net.SocketTimeoutException: ", "");
        String responseBodyJson = response.getJSONObject() == null ? "" : response.getJSONObject().toString();
        if (error == 0)
        {
          callback.call(true, responseBodyJson);
        }
        else
        {
          // The numeric error code is sent as a string, e.g. code 100 becomes "code":"100".
          callback.call(false, new JSONObject().put("error", errorText).put("code", String.valueOf(error)).toString());
        }
      }
      catch (Exception e)
      {
        // Any exception while building the reply, such as a JSONException from put, collapses to
        // this generic error.
        callback.call(false, "{\"error\":\"UNKNOWN ERROR\"}");
      }

    });
    // Runs in the background, so api returns before the callback fires.
    request.executeAsync();
  }

  /**
   * A new ShareDialog is registered on callbackManager for each call, so its outcome arrives
   * through onActivityResult; any exception while building or showing the content is passed to
   * callbackError as its message.
   */
  public static void dialog(Map<String, String> params, final Callback_String callbackSuccess, final Callback_String callbackError, final Callback_Void callbackCancel)
  {
    Log.d("Facebook", "J: Facebook.dialog");
    // params
    //   @type ("link", "photo")
    //   @link or @image depending on type

    try
    {
      ShareDialog shareDialog = new ShareDialog(Cocos2dxHelper.getActivity());
      shareDialog.registerCallback(callbackManager, makeShareCallback(callbackSuccess, callbackError, callbackCancel));
      shareDialog.show(buildContent(params));
    }
    catch (Exception e)
    {
      callbackError.call(e.getMessage());
    }
  }

  //  for permissions
  public static boolean isLoggedIn()
  {
    // Checks only that a token string exists; expiry is not considered here.
    return getAccessToken().length() > 0;
  }

  public static boolean isDataAccessExpired()
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    // Reports false when there is no current token.
    return (token != null) ? token.isDataAccessExpired() : false;
  }

  public static String[] getPermissionList()
  {
    // The zero-length array lets toArray allocate a correctly typed String array, and it is also
    // the result when there is no token.
    String[] result = new String[0];
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token != null)
    {
      return token.getPermissions().toArray(result);
    }
    else
    {
      return result;
    }
  }

  /**
   * The login callback is registered before the login starts so the result can be routed through
   * callbackManager; if starting throws, it is unregistered and the caller gets false with the
   * exception message.
   */
  public static void loginWithReadPermissions(String[] permissions, Callback_Boolean_String callback)
  {
    Log.d("Facebook", "J: Facebook.loginWithReadPermissions");
    makeLoginCallback(callback);
    try
    {
      LoginManager.getInstance().logInWithReadPermissions(Cocos2dxHelper.getActivity(), Arrays.asList(permissions));
    }
    catch (Exception e)
    {
      Log.e("Facebook", "J: Facebook.loginWithReadPermissions ERROR: " + e.getMessage());
      LoginManager.getInstance().unregisterCallback(callbackManager);
      callback.call(false, e.getMessage());
    }
  }

  /**
   * Same flow as loginWithReadPermissions, but it requests publish permissions.
   */
  public static void loginWithPublishPermissions(String[] permissions, Callback_Boolean_String callback)
  {
    Log.d("Facebook", "J: Facebook.loginWithPublishPermissions");
    makeLoginCallback(callback);
    try
    {
      LoginManager.getInstance().logInWithPublishPermissions(Cocos2dxHelper.getActivity(), Arrays.asList(permissions));
    }
    catch (Exception e)
    {
      Log.e("Facebook", "J: Facebook.loginWithPublishPermissions ERROR: " + e.getMessage());
      LoginManager.getInstance().unregisterCallback(callbackManager);
      callback.call(false, e.getMessage());
    }
  }

  /**
   * Clears the SDK's current token, after which getUserID and getAccessToken return empty strings.
   */
  public static void logout()
  {
    LoginManager.getInstance().logOut();
  }

  /**
   * Reuses the login callback flow, including unregistering and reporting false when starting
   * throws.
   */
  public static void reauthorizeDataAccess(Callback_Boolean_String callback)
  {
    Log.d("Facebook", "J: Facebook.reauthorizeDataAccess");
    makeLoginCallback(callback);
    try
    {
      LoginManager.getInstance().reauthorizeDataAccess(Cocos2dxHelper.getActivity());
    }
    catch (Exception e)
    {
      Log.e("Facebook", "J: Facebook.reauthorizeDataAccess ERROR: " + e.getMessage());
      LoginManager.getInstance().unregisterCallback(callbackManager);
      callback.call(false, e.getMessage());
    }
  }

  /**
   * Translates internal event names into SDK event names; names not in the map are logged
   * unchanged.
   */
  private static final Map<String, String> eventMap = new HashMap<>();
  static
  {
    eventMap.put("#D1_RETENTION", "fb_mobile_content_view");
  }

  /**
   * params must be a JSON object, and each value is stored as its toString form, e.g. {"level":3}
   * gives the string "3"; if the JSON cannot be parsed, the error is only logged and the event is
   * still sent with an empty Bundle.
   */
  public static void logEvent(String name, double valueToSum, String params)
  {
    Log.d("Facebook", String.format("J: Facebook.logEvent: '%s', params: %s", name, params));
    if (eventMap.containsKey(name))
    {
      name = eventMap.get(name);
    }
    Bundle parameters = new Bundle();
    try
    {
      JSONObject json = new JSONObject(params);
      for (Iterator<String> iter = json.keys(); iter.hasNext(); )
      {
        String key = iter.next();
        String value = json.get(key).toString();
        parameters.putString(key, value);
      }
    }
    catch (JSONException e)
    {
      Log.i("Facebook", "logEvent error: " + e.toString());
    }
    AppEventsLogger logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
    logger.logEvent(name, valueToSum, parameters);
  }

  /**
   * Must be forwarded from the activity's result handler for login, share and request callbacks to
   * fire; calls before create are ignored.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (callbackManager != null)
    {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  // -----------------------------------------------------------------------------------------------------------
  private static ShareContent buildContent(Map<String, String> params)
  {
    // An unrecognised type returns null content; the link is read with get rather than
    // getOrDefault.
    String type = getOrDefault(params, "type", "");
    if ("link".equals(type))
    {
      return new ShareLinkContent.Builder().setContentUrl(Uri.parse(params.get("link"))).build();
    }
    else if ("photo".equals(type))
    {
      Bitmap image = BitmapFactory.decodeFile(getOrDefault(params, "image", ""));
      SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
      return new SharePhotoContent.Builder().addPhoto(photo).build();
    }
    else
    {
      return null;
    }
  }

  /**
   * Adapts SDK share results: success sends {"postId":"..."}, cancel calls onCancel, and an error
   * sends the exception's toString text.
   */
  private static FacebookCallback<Sharer.Result> makeShareCallback(final Callback_String onSuccess, final Callback_String onFailure, final Callback_Void onCancel)
  {
    return new FacebookCallback<Sharer.Result>()
    {
      @Override
      public void onSuccess(Sharer.Result result)
      {
        onSuccess.call(String.format("{\"postId\":\"%s\"}", result.getPostId()));
      }

      @Override
      public void onCancel()
      {
        onCancel.call();
      }

      @Override
      public void onError(FacebookException error)
      {
        onFailure.call(error.toString());
      }
    };
  }

  private static void sendAppRequest(String to, String title, String filter, String text, String actionType, String objectId, Callback_Int_String callback)
  {
    // params:
    //   to - list of recepient.(delimiter is ',')
    //   title - title of dialog
    //   filter - can be "" or "app_users" of "app_non_users"
    //   text - message
    //   actionType (askfor, send, turn)
    //   objectId - set when not empty
    Log.d("Facebook", String.format("J: Facebook.sendAppRequest to: %s,  title: %s, filter: %s, text: %s, actionType: %s, objectId: %s", to, title, filter, text, actionType, objectId));
    GameRequestDialog dialog = new GameRequestDialog(Cocos2dxHelper.getActivity());
    // Success reports code 0 with {"request":id, "to":[...]} where the recipients are joined with
    // commas; cancel and error both report code 1 with an empty string.
    FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>()
    {
      @Override
      public void onSuccess(GameRequestDialog.Result result)
      {
        String requestID = result.getRequestId();
        String joinedString = TextUtils.join(",", result.getRequestRecipients());

        callback.call(0, String.format("{\"request\":\"%s\", \"to\":[%s]}", requestID, joinedString));
      }

      @Override
      public void onCancel()
      {
        callback.call(1, "");
      }

      @Override
      public void onError(FacebookException error)
      {
        callback.call(1, "");
      }
    };

    dialog.registerCallback(callbackManager, requestCallback);

    // An unrecognised actionType leaves this null when passed to the builder.
    GameRequestContent.ActionType actionTypeFB = null;
    if (actionType.equals("askfor"))
    {
      actionTypeFB = GameRequestContent.ActionType.ASKFOR;
    }
    else if (actionType.equals("send"))
    {
      actionTypeFB = GameRequestContent.ActionType.SEND;
    }
    else if (actionType.equals("turn"))
    {
      actionTypeFB = GameRequestContent.ActionType.TURN;
    }

    // Any other filter value, including "", leaves no filter.
    GameRequestContent.Filters filtersFB = null;
    if ("app_non_users".equals(filter))
    {
      filtersFB = GameRequestContent.Filters.APP_NON_USERS;
    }
    else if ("app_users".equals(filter))
    {
      filtersFB = GameRequestContent.Filters.APP_USERS;
    }

    GameRequestContent.Builder builder = new GameRequestContent.Builder()
        .setTitle(title)
        .setMessage(text)
        .setActionType(actionTypeFB);

    // A filter is applied only when no recipients are given: filter "app_users" with to "" sets
    // the filter, while to "123,456" calls setTo and the filter is ignored.
    if (filtersFB != null && (to == null || to.length() == 0))
    {
      builder.setFilters(filtersFB);
    }
    else
    {
      builder.setTo(to);
    }

    // An empty objectId leaves the object id unset.
    if (!objectId.equals(""))
    {
      builder.setObjectId(objectId);
    }

    dialog.show(builder.build());
  }

  /**
   * Registers on the LoginManager singleton; every outcome unregisters first, so the next login
   * starts from a fresh registration, then reports (true,"success"), (false,"cancel") or (false,
   * error message).
   */
  private static void makeLoginCallback(final Callback_Boolean_String callback)
  {
    Log.d("Facebook", "J: Facebook.makeLoginCallback");
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
    {
      @Override
      public void onSuccess(LoginResult loginResult)
      {
        Log.d("Facebook", "J: Facebook.makeLoginCallback - onSuccess");
        LoginManager.getInstance().unregisterCallback(callbackManager);
        callback.call(true, "success");
      }

      @Override
      public void onCancel()
      {
        Log.d("Facebook", "J: Facebook.makeLoginCallback - onCancel");
        LoginManager.getInstance().unregisterCallback(callbackManager);
        callback.call(false, "cancel");
      }

      @Override
      public void onError(FacebookException e)
      {
        Log.d("Facebook", "J: Facebook.makeLoginCallback - onError");
        LoginManager.getInstance().unregisterCallback(callbackManager);
        callback.call(false, e.getMessage());
      }
    });
  }
  // -----------------------------------------------------------------------------------------------------------


  private static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue)
  {
    // Uses containsKey, so a key that is present but mapped to null returns null rather than the
    // default.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }

  // return bundle from json
  static public Bundle fromJson(JSONObject json)
  {
    // Converts a JSON object to a Bundle recursively, choosing a Bundle type for each key from the
    // parsed JSON value.
    Bundle result = new Bundle();

    Iterator<String> iterator = json.keys();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      // The same value is read three ways; optDouble yields NaN for anything that is not numeric,
      // which the final branches rely on.
      JSONArray array = json.optJSONArray(key);
      Object object = json.opt(key);
      double value = json.optDouble(key);

      if (array != null)
      {
        // The element type comes from the first element only, and the rest are coerced: [1, 2.5]
        // becomes int[]{1, 2} because optInt truncates, while [1.5, 2] becomes double[]{1.5, 2.0}.
        if (array.length() > 0)
        {
          Object item = array.opt(0);
          if (item instanceof String)
          {
            String[] items = new String[array.length()];
            for (int i = 0; i < array.length(); ++i)
            {
              items[i] = array.optString(i);
            }
            result.putStringArray(key, items);
          }
          else if (item instanceof Integer)
          {
            int[] items = new int[array.length()];
            for (int i = 0; i < array.length(); ++i)
            {
              items[i] = array.optInt(i);
            }
            result.putIntArray(key, items);
          }
          else if (item instanceof Boolean)
          {
            boolean[] items = new boolean[array.length()];
            for (int i = 0; i < array.length(); ++i)
            {
              items[i] = array.optBoolean(i);
            }
            result.putBooleanArray(key, items);
          }
          else
          {
            double[] items = new double[array.length()];
            for (int i = 0; i < array.length(); ++i)
            {
              items[i] = array.optDouble(i);
            }
            result.putDoubleArray(key, items);
          }
        }
        else
        {
          // An empty array has no element to infer a type from, so it is stored as an empty String
          // array.
          result.putStringArray(key, new String[0]);
        }
      }
      else if (object instanceof JSONObject)
      {
        // Nested objects become nested Bundles through the same conversion.
        result.putBundle(key, fromJson((JSONObject) object));
      }
      else if (object instanceof Integer)
      {
        result.putInt(key, (Integer) object);
      }
      else if (object instanceof Boolean)
      {
        result.putBoolean(key, (Boolean) object);
      }
      else if (object instanceof String)
      {
        result.putString(key, (String) object);
      }
      else if (!Double.isNaN(value))
      {
        result.putDouble(key, value);
      }
      else
      {
        // Reached for values such as JSON null, whose optDouble is NaN; the key is left out of the
        // Bundle.
        Log.w("Facebook", String.format("J: Facebook.fromJson: can't parse key: '%s', value: '%s'", key, object));
      }
    }

    return result;
  }
}
