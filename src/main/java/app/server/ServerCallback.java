/*
 * Handles the reply to an add-server request. On failure it posts ErrorToastTask to the UI thread.
 * On a reply it reads the body as text, parses it as JSON, stops the loading view and branches on
 * the code field. Code 200 stores the nested server array in preferences under server_list and
 * opens the main screen; 400 and any other code post different toasts. Every UI change goes
 * through runOnUiThread.
 */
package app.server;

import android.util.Log;

import com.android.myway.ostrich.AddServerActivity;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

import com.google.gson.JsonParser;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

public final class ServerCallback implements ServerResponseHandler {
      public final AddServerActivity activity;
      public final RotateLoading loading;

      @Override
      public void onFailure(IOException e) {
         StringBuilder message = (new StringBuilder()).append("onFailure: ");
         String detail = e.getMessage();
         System.out.println(message.append(detail).toString());
         AddServerActivity activity = this.activity;
         RotateLoading loading = this.loading;
         activity.runOnUiThread(new ErrorToastTask(loading, activity, e));
      }

      @Override
      public void onResponse(Response response) throws IOException {
         try {
            String result = null;
            ResponseBody body = response.body();
            if (body != null) {
               BufferedSource source = body.source();
               try {
                  MediaType contentType = body.contentType();
                  Charset charset;
                  // The charset comes from the Content-Type header and falls back to UTF-8 when
                  // the header or its charset parameter is missing.
                  if (contentType == null || (charset = contentType.charset(Charsets.UTF_8)) == null) {
                     charset = Charsets.UTF_8;
                  }
                  // readBomAsCharset lets a leading byte-order mark override that charset and
                  // consumes the mark, so the mark does not appear in result.
                  result = source.readString(Util.readBomAsCharset(source, charset));
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     CloseableKt.closeFinally(source, e);
                  }
               }
               CloseableKt.closeFinally(source, null);
            }

            final JSONObject jsonObject = new JSONObject(result);
            System.out.print("结果打印" + jsonObject);
            // Mode 3 falls to ServerUiTask's default case, so the loading view stops for every
            // reply that parses, before code is checked.
            this.activity.runOnUiThread(new ServerUiTask(loading, 3));
            if (jsonObject.getInt("code") == 200) {
               // getString returns ret as text whether it holds a nested object or a string, so it
               // is parsed again to reach server. Gson then reserialises that array compactly, for
               // example "[ 1, 2 ]" becomes "[1,2]"; a server value that is not an array throws.
               result = jsonObject.getString("ret");
               result = new JSONObject(result).getString("server");
               final AddServerActivity addServerActivity = this.activity;
               result = JsonParser.parseString(result).getAsJsonArray().toString();
               Log.d("请求的服务器结果：", result);
               // The list is saved before the switch to the main screen is posted.
               addServerActivity.preferences.putString(addServerActivity, "server_list", result);
               addServerActivity.runOnUiThread(new ServerUiTask(addServerActivity, 0));
            } else if (jsonObject.getInt("code") == 400) {
               final AddServerActivity addServerActivity = this.activity;
               addServerActivity.runOnUiThread(new ServerUiTask(addServerActivity, 1));
            } else {
               final AddServerActivity addServerActivity = this.activity;
               addServerActivity.runOnUiThread(new ServerUiTask(addServerActivity, 2));
            }
         } catch (Throwable undeclared) {
            // Any throwable, such as a JSONException from a missing field or non-JSON text,
            // reaches the caller of onResponse unchanged.
            throw sneakyThrow(undeclared);
         }
      }

      public ServerCallback(AddServerActivity activity, RotateLoading loading) {

         this.activity = activity;
         this.loading = loading;
      }

      // Rethrows checked exceptions such as JSONException without declaring them.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
