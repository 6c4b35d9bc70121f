/*
 * Sends the app's HTTP requests through one shared Volley queue and reports each outcome
 * asynchronously. Most methods build a URL, plus header or form maps for some, and pass them to
 * callToServer, which wraps the result in a VolleyResponse. The push and favorite calls and the
 * image calls queue their own Volley requests instead. Results reach callers either through
 * Function callbacks or as messages posted to an Android Handler with a callback type code. List
 * replies are parsed by ParseJason or by the models' initFromJsArray, and authenticated endpoints
 * send the current User token in a "Token" Authorization header.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.helpers.VolleyMultipartRequest;
import com.dravitro.ilank.marathon_israel.models.Aguda;
import com.dravitro.ilank.marathon_israel.models.BaseLine;
import com.dravitro.ilank.marathon_israel.models.Comment;
import com.dravitro.ilank.marathon_israel.models.HendlerResponse;
import com.dravitro.ilank.marathon_israel.models.IddImageVersion;
import com.dravitro.ilank.marathon_israel.models.NarrowParticipant;
import com.dravitro.ilank.marathon_israel.models.ParticipantWithCompLine;
import com.dravitro.ilank.marathon_israel.models.Square;
import com.dravitro.ilank.marathon_israel.models.User;
import com.dravitro.ilank.marathon_israel.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
  /**
   * Socket timeout in milliseconds, used when callToServer receives a null timeOut; with no
   * retries this is the whole wait for a request.
   */
  final static int MY_Default_TIMEOUT = 7000;

/**
 * Created once when the class loads, from the application context, so every request in this class
 * shares this queue; MyApplication must already supply its context the first time ApiManager is
 * touched.
 */
private static RequestQueue queue = Volley.newRequestQueue(MyApplication.factory().getAppContext());

/**
 * Tells ParseJason.parse which JSON shape to expect when it builds the BaseLine array.
 */
public enum RequestType {
  main, enrollment, enrollmentBig, combine, chipAllTimes, sectionsAndRolls, comments,
  winner, estimation, selfieImg, noResponse, enrollmentAndComp
}

//region public or private functions

  public static void performRequest(String surl, Handler h, int callbackType, RequestType type) {
    // Handler variant: the parsed lines, or null when the request fails, are posted to h with
    // callbackType, so the receiver must treat a null payload as a failure.
    callToServer(surl, Request.Method.GET, null, null, null, response -> {
      if(response.error != null) {
        Utils.sendMessage(null, h, callbackType);
        return null;
      }

      BaseLine[] lines = ParseJason.parse(response.response,type);
      Utils.sendMessage(lines, h, callbackType);
      return null;
    });
  }

  /**
   * Callback variant of the same fetch-and-parse flow with any HTTP method; function gets null on
   * a network error, otherwise whatever ParseJason returns for type.
   */
  public static void performRequest(final String surl, int method,final RequestType type, Function<BaseLine[], Void> function) {
    callToServer(surl, method, null, null,null, (response) -> {
      if(response.error != null){
        function.apply(null);
        return null;
      }

      BaseLine[] lines = ParseJason.parse(response.response, type);
      function.apply(lines);
      return null;
    });
  }

  /**
   * Success is wrapped as (body, null) and failure as (null, error), so callbacks check error
   * first and read response only when error is null; params go out through getParams, which Volley
   * uses as the form body of POST requests, and headers replace the default header map.
   */
  private static void callToServer(@NonNull String surl, int method, Map<String, String> params, Map<String, String> headers, Integer timeOut, @NonNull final Function<VolleyResponse, Void> function) {

    // Example: a null timeOut gives 7000 ms, and a timeOut of 15000 gives 15000 ms.
    int socketTimeout = timeOut == null ? MY_Default_TIMEOUT:timeOut;

    StringRequest strReq;
    strReq = new StringRequest(method, surl, response -> {
      function.apply(new VolleyResponse(response, null));
    }, error -> {
      function.apply(new VolleyResponse(null, error));
    }){
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        // Null maps fall back to Volley's own defaults.
        return params == null ? super.getParams() : params;
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : headers;
      }
    };

    // no retries
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
    // Zero retries with a 1.0 backoff means a single attempt, which fails once socketTimeout
    // passes and reports the error to the callback.
    strReq.setRetryPolicy(policy);
    queue.add(strReq);
  }

  /**
   * Lets the push and favorite calls post HendlerResponse objects through the same
   * Utils.sendMessage path that performRequest uses.
   */
  private static void sendResponseMessageToHandler(HendlerResponse hendlerResponse, Handler h, int callbackType) {
    Utils.sendMessage(hendlerResponse, h, callbackType);
  }

//endregion public or private functions

//region competition functions


public static void getSquares(Integer squareId, final Function<Square[], Void> function) {
  String url;
        // A null squareId asks for all squares of the organizer, while any other value filters by
        // it, for example 7 adds &squareId=7.
        if(squareId != null){
          url = "https://www.results-api.example/apis/getSquares/?restPassword=REST_PASSWORD&organizer=2&showPriority=1&squareId=" + squareId;
        }else{
          url = "https://www.results-api.example/apis/getSquares/?restPassword=REST_PASSWORD&organizer=2&showPriority=1";
        }

        callToServer(url, Request.Method.GET, null, null,null, (response) ->{

          if(response.error != null){
            function.apply(null);
            return null;
          }

          // A body that is not a JSON array is reported as null, just like a network error, so
          // callers cannot tell the two apart.
          try {
            function.apply(Square.initFromJsArray(new JSONArray(response.response)));
          } catch (JSONException e) {
            e.printStackTrace();
            function.apply(null);
          }

          return null;
        });
}

  public static void getMAin(String search, int pagNum, String comp_type, String year, Function<BaseLine[], Void> function, int sqareId) {
    // page and squares are always sent, search is URL-encoded, comp_type and year are skipped when
    // null or "0", and "triathlon" is sent as "tri"; example: search null, page 2, square 5, type
    // "triathlon", year "0" gives ...page=2&organizer=israel_marathon&squares=5&type=tri.
    String url = "https://www.results-api.example/apis/getMainsRest/?restPassword=REST_PASSWORD&page=" + pagNum;
    url += "&organizer=israel_marathon";

    url+= "&squares="+sqareId;

    if (search != null) url += "&search=" + Uri.encode(search);

    if (comp_type != null && !comp_type.equals("0"))
      url += "&type=" + (comp_type.equals("triathlon") ? "tri" : comp_type);

    if (year != null && !year.equals("0"))
      url += "&year=" + year;

    performRequest(url, Request.Method.GET, RequestType.main, function);
  }

//endregion competition functions

//region main rest functions

  public static void getMySportahimRest(final Function<NarrowParticipant[], Void> function, final Function<Exception, Void> onError){
    String surl = "https://www.results-api.example/apis/getMySportahimRest/?restPassword=REST_PASSWORD";

    // Built inline, so these headers are sent whatever the token holds, unlike getAuthHeaders.
    Map<String, String> h = new HashMap<>();
    h.put("Authorization", "Token " + User.factory().getToken());
    h.put("Accept", "application/json");

    callToServer(surl, Request.Method.GET, null, h, null, (response) -> {

      // Network errors go to onError, but a parse or sort failure below reaches function with null
      // instead.
      if(response.error != null){
        onError.apply(response.error);
        return null;
      }

      try {
        NarrowParticipant[] participants = NarrowParticipant.initFromJsArray(new JSONArray(response.response));
        // Two passes: by Pname, then by whether Pname is alphanumeric; Arrays.sort on objects is
        // stable, so the second pass puts false (non-alphanumeric) names before true ones and
        // keeps alphabetical order inside each group.
        Arrays.sort(participants, (op1, op2) -> op1.Pname.compareTo(op2.Pname));
        Arrays.sort(participants, (op1, op2) -> Boolean.compare(Utils.isAlphaNumeric(op1.Pname,false), Utils.isAlphaNumeric(op2.Pname,false)));
        // Drops any participant whose full name contains the literal word; filtering after sorting
        // keeps the order.
        participants = Arrays.stream(participants).filter(p -> !p.fullName().contains("קבוצה")).toArray(NarrowParticipant[]::new);
        function.apply(participants);
      } catch (Exception e) {
        function.apply(null);
      }
      return null;
    });
  }

  /**
   * Returns null when there is no token, so callToServer falls back to Volley's default headers
   * and sends no Authorization header.
   */
  private static Map<String, String> getAuthHeaders(){
    if(User.factory().getToken() == null) return  null;
    Map<String,String> headers = new HashMap<>();
    headers.put("Authorization", "Token " + User.factory().getToken());
    headers.put("Accept", "application/json");
    return headers;
  }

  public static void getIddImageVersionRest(Integer comp, Integer userId, Function<IddImageVersion, Void> function, Function<Exception, Void> error){

    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Token " + User.factory().getToken());
    headers.put("Accept", "application/json");

    String surl = "https://www.results-api.example/sysemRegistration/getIddImageVersionRest/?restPassword=REST_PASSWORD";
    // With both comp and userId the query names the competition and number and headers becomes
    // null, so that request carries no token; otherwise the endpoint is called with the user's
    // token.
    if(comp != null && userId != null){
      surl = "https://www.results-api.example/sysemRegistration/getIddImageVersionRest/?restPassword=REST_PASSWORD&comp=" + comp + "&number=" + userId;
      headers = null;
    }

    callToServer(surl, Request.Method.GET, null, headers, null, (response) -> {

      if(response.error != null){
        error.apply(response.error);
        return null;
      }

      // A non-JSON body and any exception thrown by the IddImageVersion constructor both go to
      // error.
      try {
        JSONObject json = new JSONObject(response.response );
        function.apply(new IddImageVersion(json));
      } catch (Exception e) {
        error.apply(e);
      }
      return null;
    });
  }

//endregion main rest functions

//region get request with response in handler

  static void regiserToken(Handler h, String token){
    // This call and the three after it skip callToServer, so they use Volley's default retry
    // policy; here a body of "keyAlreadyExist" maps to status 1, any other body to status 0
    // carrying it, and a network error to 999, all under callback type 1.
    String surl = "https://www.push-host.example/push/pushRegister.php?token=" + token;
    StringRequest strReq;
    strReq = new StringRequest(Request.Method.GET,
            surl, response -> {
      if (response.equals("keyAlreadyExist")) {
        sendResponseMessageToHandler(new HendlerResponse(null, 1), h, 1);
      } else {
        sendResponseMessageToHandler(new HendlerResponse(response, 0), h, 1);
      }
    }, error -> sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 1));
    queue.add(strReq);
  }

  static void updateToken(Handler h, String oldToken, String newToken) {
    // A body of "error" and a network error both map to status 999, and any other body maps to 0
    // with the body; callback type 2.
    String surl = "https://www.push-host.example/push/pushTokenUpdated.php?oldToken=" + oldToken +
            "&newToken=" + newToken;
    StringRequest strReq;
    strReq = new StringRequest(Request.Method.GET,
            surl, response -> {

      if (response.equals("error")) {
        sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 2);
      } else {
        sendResponseMessageToHandler(new HendlerResponse(response, 0), h, 2);
      }
    }, error -> sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 2));
    queue.add(strReq);
  }

  static void addFavorite(Handler h, final int idComp, final int idBib) {
    // Favorites are keyed by the push token read from SharedPreferencesManager plus the
    // competition id and bib number; a body of "error" maps to 999, any other body to 0; callback
    // type 3.
    String surl = "https://www.push-host.example/push/pushAddFavorite.php?token=" +
            SharedPreferencesManager.readTokenFromStore() +
            "&comp=" + idComp + "&number=" + idBib;
    StringRequest strReq;
    strReq = new StringRequest(Request.Method.GET,
            surl, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {

        if (response.equals("error")) {
          sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 3);
        } else {
          sendResponseMessageToHandler(new HendlerResponse(response, 0), h, 3);
        }
      }
    }, error -> sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 3));
    queue.add(strReq);
  }

  static void deleteFavorite(Handler h, final int idComp, final int idBib) {
    // Same contract as addFavorite, with callback type 4.
    String surl = "https://www.push-host.example/push/pushDeleteFavorite.php?token=" +
            SharedPreferencesManager.readTokenFromStore() +
            "&comp=" + idComp + "&number=" + idBib;
    StringRequest strReq;
    strReq = new StringRequest(Request.Method.GET,
            surl, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {

        if (response.equals("error")) {
          sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 4);
        } else {
          sendResponseMessageToHandler(new HendlerResponse(response, 0), h, 4);
        }
      }
    }, error -> sendResponseMessageToHandler(new HendlerResponse(null, 999), h, 4));
    queue.add(strReq);
  }

  public static void getParticipantWithCompLine(final int comp_id, final int number, final Handler h, final int callbackType) {
    String surl = "https://www.results-api.example/apis/getParticipantAndCompRest/?restPassword=REST_PASSWORD&comp=" + comp_id + "&number=" + number;
    StringRequest strReq;
    strReq = new StringRequest(Request.Method.GET,
            surl, response -> {

      // Success always posts status 0 with whatever ParseJason returns, while a network error
      // posts a null HendlerResponse, so the handler must null-check before reading it.
      ParticipantWithCompLine participantWithCompLine = ParseJason.getParticipantWithCompLine(response);
      sendResponseMessageToHandler(new HendlerResponse(participantWithCompLine, 0), h, callbackType);

    }, error -> sendResponseMessageToHandler(null, h, callbackType));
    queue.add(strReq);
  }

//endregion get request with response in handler

//region post
  public static void addComment(final Comment comment) {
    String surl = "https://www.results-api.example/apis/addComment";
    // The comment fields travel in the query string of a GET: text fields are URL-encoded and
    // numeric ones appended as they are; there is no callback, so the outcome shows only as
    // comment.id being set later.
    surl += "?comp=" + comment.comp
            + "&number=" + comment.number
            + "&title=" + Uri.encode(comment.title)
            + "&name=" + Uri.encode(comment.name)
            + "&content=" + Uri.encode(comment.content)
            + "&parentid=" + comment.parentid
            + "&password=COMMENT_PASSWORD";
    callToServer(surl, Request.Method.GET, null, null, null, response -> {
      if(response.error != null){
        return null;
      }
  try {
    // On success the body is the new id; a non-numeric body leaves comment.id unchanged.
    comment.id = Integer.parseInt(response.response);
  } catch(Exception err){}
      return null;
    });
  }

  /**
   * Generic entry point for callers that need their own method, form params, headers or timeout;
   * onSuccess gets the raw body.
   */
  public static void performCustomRequest(@NonNull String serviceUrl,
                                          int method,
                                          Map<String, String> params,
                                          Map<String, String> headers,
                                          Integer timeOut,
                                          @NonNull final Function<String, Void> onSuccess,
                                          @NonNull final Function<Exception, Void> onError){


    callToServer(serviceUrl, method, params, headers, timeOut, response -> {

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }
      onSuccess.apply(response.response);
      return null;
    });
  }

  public static void obtainToken(String userName, String password,
                                 @NonNull final Function<String, Void> onSuccess,
                                 @NonNull final Function<Exception, Void> onError){

    // Credentials are sent as POST form fields through getParams, not in the URL.
    Map<String, String> params = new HashMap<>();
    params.put("username", userName);
    params.put("password", password);

    callToServer("https://www.results-api.example/api-token-auth/",Request.Method.POST,params, null, null, (response) ->{

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }

      try {
        JSONObject jsonObject = new JSONObject(response.response);
        // Only the "token" field of the JSON reply reaches onSuccess; a missing field or a
        // non-JSON body goes to onError.
        onSuccess.apply(jsonObject.getString("token"));
      } catch (Exception e) {
        onError.apply(e);
      }

      return null;
    });
  }

  public static void updateUserDetails(Map<String, String> params,
                                       @NonNull final Function<String, Void> onSuccess,
                                       @NonNull final Function<Exception, Void> onError){

    String serviceUrl = "https://www.results-api.example/sysemRegistration/updateUserDetailsRest/?restPassword=REST_PASSWORD";

    Map<String, String> h = new HashMap<>();
    h.put("Authorization", "Token " + User.factory().getToken());
    h.put("Accept", "application/json");

    // params are posted as form fields together with the token headers, and the raw reply body
    // goes to onSuccess.
    callToServer(serviceUrl, Request.Method.POST,params, h, null, (response) -> {

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }
      onSuccess.apply(response.response);
      return null;
    });
  }

  public static void getUserData(Function<Void,Void> onSuccess, Function<Exception,Void> onError){

    String serviceUrl = "https://www.results-api.example/sysemRegistration/getUserData/";

    Map<String, String> h = new HashMap<>();
    h.put("Authorization", "Token " + User.factory().getToken());
    h.put("Accept", "application/json");

    callToServer(serviceUrl,Request.Method.GET,null, h, null, (response) -> {

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }

      try {
        JSONObject jsonObject = new JSONObject(response.response);
        // The User singleton is updated before onSuccess runs, so onSuccess can read the fresh
        // data from User; onSuccess itself receives null.
        User.factory().setData(jsonObject);
        onSuccess.apply(null);
      } catch (JSONException e) {
        onError.apply(e);
      }

      return null;
    });
  }

  public static void addSecondName(Map<String, String> params,
                                   @NonNull final Function<String, Void> onSuccess,
                                   @NonNull final Function<Exception, Void> onError){

    String serviceUrl = "https://www.results-api.example/sysemRegistration/addSecondNameRest/?restPassword=REST_PASSWORD";

    Map<String, String> h = new HashMap<>();
    h.put("Authorization", "Token " + User.factory().getToken());
    h.put("Accept", "application/json");

    // Same shape as updateUserDetails, against a different endpoint.
    callToServer(serviceUrl,Request.Method.POST,params, h, null, (response) -> {

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }
      onSuccess.apply(response.response);
      return null;
    });
  }

  public static void getAgudaTri(Function<Aguda[] , Void> onSuccess,
                                 Function<Exception, Void> onError){

    String serviceUrl = "https://www.results-api.example/apis/getAgudaTriRest/?restPassword=REST_PASSWORD";

    // Sent without auth headers; a parse failure goes to onError as well.
    callToServer(serviceUrl,Request.Method.GET,null, null, null, (response) -> {

      if(response.error != null){
        onError.apply(response.error);
        return null;
      }

      try {
        onSuccess.apply(Aguda.initFromJsArray(new JSONArray(response.response)));
      } catch (Exception e) {
        onError.apply(e);
      }

      return null;
    });
  }

  public static void updateIddImageVersion(Function<String, Void> function) {
    // With no token the method returns without calling function, so in that case the caller gets
    // no callback at all.
    if(User.factory().getToken() == null) return;

      String surl = "https://www.results-api.example/sysemRegistration/updateIddVersionRest/?restPassword=REST_PASSWORD";
      callToServer(surl, Request.Method.POST, null, getAuthHeaders(), null, (response) -> {
        // No error check is made here, so function gets the raw body on success and null when the
        // request fails.
        function.apply(response.response);
        return null;
      } );
  }

  public static void insertResultRest(int compId, int number, String result, Function<Boolean, Void> function){
    String url = "https://www.results-api.example/results/insertResultRest/?restPassword=REST_PASSWORD";

    Map<String,String> params = new HashMap<>();
    params.put("comp", String.valueOf(compId));
    params.put("number", String.valueOf(number));
    params.put("score", result);

    callToServer(url, Request.Method.POST, params, null, null, (response) ->{

      // true only for a body that is exactly "ok"; a network error leaves response null and yields
      // false, as does any other body.
      if(response.response == null || !response.response.equals("ok")) return function.apply(false);

      return function.apply(true);
    });
  }
//endregion post

  //region get something

  public static void downloadImage(String url, @NonNull final Function<Bitmap, Void> downloadImageCallBack){
    // maxWidth and maxHeight of 0 ask Volley for the full-size image; the callback gets the
    // Bitmap, or null on any error.
    ImageRequest ir = new ImageRequest(url, bitmap -> downloadImageCallBack.apply(bitmap), 0, 0, null,null, error -> downloadImageCallBack.apply(null));
    queue.add(ir);
  }

  public static void uploadImage(String url, @NonNull final Bitmap imageData, @NonNull final Function<String, Void> addImage){
    // The multipart reply is expected to be JSON with an "imageName" field; that name, or null on
    // a parse or network error, goes to addImage.
    VolleyMultipartRequest imageUploadReq = new VolleyMultipartRequest(Request.Method.POST, url, response -> {
      try {
        JSONObject result = new JSONObject(new String(response.data));
        addImage.apply(result.getString("imageName"));
      } catch (JSONException e) {
        e.printStackTrace();
        addImage.apply(null);
      }
    }, error -> addImage.apply(null)){
      @Override
      protected Map<String, DataPart> getByteData() {
        Map<String, DataPart> params = new HashMap<>();
        // The bitmap is encoded by Utils.getFileDataFromDrawable and sent as the part "image" with
        // file name "file.jpeg".
        params.put("image", new DataPart("file.jpeg", Utils.getFileDataFromDrawable(imageData)));
        return params;
      }
    };
    queue.add(imageUploadReq);
  }

  public static void uploadImageRest(String imageName, String dir, @NonNull final Bitmap imageData, @NonNull final Function<String, Void> addImage){
    // Name and directory are URL-encoded into the query and the image is sent as the part "file";
    // the raw reply body, decoded with the platform charset, goes to addImage, or null on error.
    String url = "https://www.media-host.example/uploadImageRest.php?imageName=" + Uri.encode(imageName) + "&dir=" + Uri.encode(dir);
    VolleyMultipartRequest imageUploadReq = new VolleyMultipartRequest(Request.Method.POST, url, response -> addImage.apply(new String(response.data)), error -> addImage.apply(null)){
      @Override
      protected Map<String, DataPart> getByteData() {
        Map<String, DataPart> params = new HashMap<>();
        params.put("file", new DataPart( "file.jpeg", Utils.getFileDataFromDrawable(imageData)));
        return params;
      }
    };
    queue.add(imageUploadReq);
  }

  //endregion get something
}
