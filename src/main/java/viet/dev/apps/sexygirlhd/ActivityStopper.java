/*
 * Forwards an activity-stopped notification for the held activity to the lifecycle callbacks
 * object that dispatch receives.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.Application;

public final class ActivityStopper implements LifecycleCallbackAction {

   /**
    * The activity passed to onActivityStopped on each dispatch.
    */
   public final Activity activity;

   public ActivityStopper(LifecycleCallbackRegistry activityLifecycleCallbacks, Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void dispatch(Application.ActivityLifecycleCallbacks callbacks) {
      callbacks.onActivityStopped(this.activity);
   }
}
