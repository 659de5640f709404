/*
 * Dialog button listener that ends the whole process with System.exit(0), shared through one
 * static instance.
 */
package app.server;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
   public static final ExitOnClickListener instance = new ExitOnClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      System.exit(0);
   }
}
