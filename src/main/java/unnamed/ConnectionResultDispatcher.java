/*
 * Turns a stored status code and optional extras into a ConnectionResult delivered to a subclass;
 * the object passed to onResult is not used. Status 0 reports nothing unless isClientReady()
 * returns false, in which case the owner's state is set to 1 and result code 8 is delivered. Any
 * other status sets the state to 1 and reports that code with the extras' "pendingIntent", or a
 * null intent when extras are absent.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class ConnectionResultDispatcher extends ClientCallback {
   public final ConnectionOwner owner;
   public final int statusCode;
   public final Bundle extras;

   public ConnectionResultDispatcher(ConnectionOwner owner, int statusCode, Bundle extras) {
      super(owner, Boolean.valueOf(true));
      this.owner = owner;
      this.statusCode = statusCode;
      this.extras = extras;
   }

   public abstract void onConnectionResult(ConnectionResult result);

   public abstract boolean isClientReady();

   /**
    * Cancellation changes no state and sends no callback.
    */
   @Override
   public final void onCancel() {
   }

   @Override
   public final void onResult(Object result) {
      PendingIntent pendingIntent = null;
      if (this.statusCode == 0) {
         if (!this.isClientReady()) {
            ConnectionOwner.setConnectionState(this.owner, 1, null);
            this.onConnectionResult(new ConnectionResult(8, (PendingIntent)null));
         }

      } else {
         ConnectionOwner.setConnectionState(this.owner, 1, null);
         Bundle extras = this.extras;
         if (extras != null) {
            pendingIntent = (PendingIntent)extras.getParcelable("pendingIntent");
         }

         int code = this.statusCode;
         this.onConnectionResult(new ConnectionResult(code, pendingIntent));
      }
   }
}
