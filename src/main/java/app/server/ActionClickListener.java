/*
 * One click listener whose mode, fixed at construction, chooses the action and how the untyped
 * target is cast. Mode 0 moves from the home screen to the add-server screen, mode 1 opens a
 * drawer, and any other mode toggles the VPN on the main screen. A target of the wrong type for
 * its mode throws ClassCastException on click.
 */
package app.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.myway.ostrich.AddServerActivity;
import com.android.myway.ostrich.HomeActivity;
import com.android.myway.ostrich.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
   public final int mode;
   public final Object target;

   @Override
   public final void onClick(View view) {

      switch(this.mode) {
      case 0:
         HomeActivity home = (HomeActivity) target;
         Intent addIntent = new Intent();
         Context context = home.getApplicationContext();
         addIntent.setClass(context, AddServerActivity.class);
         home.startActivity(addIntent);
         // Finishing the home screen takes it off the back stack, so back from the add-server
         // screen does not return to it.
         home.finish();
         break;
      case 1:
         // If no drawer view has gravity START, this throws.
         DrawerLayout drawer = (DrawerLayout) target;

         drawer.openDrawer(Gravity.START);
         break;
      default:
         MainActivity main = (MainActivity) target;
         // When connected, a broadcast asks the VPN to stop, and the flag is cleared at once
         // without waiting for any reply.
         if (main.connected) {
            main.sendBroadcast(new Intent("signal_stop_vpn"));
            Button connectState = main.connectState;
            connectState.setText(main.connectLabel);
            main.connected = false;
         } else {
            // VpnService.prepare returns an intent only while the user must still grant VPN
            // permission; null means permission is already held.
            Intent prepareIntent = VpnService.prepare(main.getApplicationContext());
            Log.d("----->", String.valueOf(prepareIntent));
            if (prepareIntent != null) {
               main.startActivityForResult(prepareIntent, 1);
               Button connectState = main.connectState;
               connectState.setText(main.connectLabel);
            } else {
               Toast.makeText(main.getApplicationContext(), "连接成功", Toast.LENGTH_LONG).show();
               // With permission already held, the result handler is called directly, as if the
               // system dialog had returned RESULT_OK with request code 1 and no data.
               main.onActivityResult(1, Activity.RESULT_OK, null);
            }
         }
      }

   }

   public ActionClickListener(Object target, int mode) {
      super();
      this.mode = mode;
      this.target = target;
   }
}
