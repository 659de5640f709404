/*
 * Dialog button listener that starts the add-server screen from the main screen, whichever button
 * was pressed. Unlike the home-screen path, the main screen is not finished and stays beneath the
 * new screen.
 */
package app.server;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.myway.ostrich.AddServerActivity;
import com.android.myway.ostrich.MainActivity;

public final class OpenServerListener implements DialogInterface.OnClickListener {
   public final MainActivity activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MainActivity main = this.activity;
      Intent intent = new Intent();
      Context context = main.getApplicationContext();
      intent.setClass(context, AddServerActivity.class);
      main.startActivity(intent);
   }

   public OpenServerListener(MainActivity activity) {
      super();
      this.activity = activity;
   }
}
