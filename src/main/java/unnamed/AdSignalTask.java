/*
 * A reflective task that reads signals about a view. It calls the resolved static target method
 * with the view, the activity and a text flag, then copies the returned values into the shared
 * signals object.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzba;

import java.lang.reflect.InvocationTargetException;

public final class AdSignalTask extends ReflectiveTask {
    public final Activity activity;
    public final View view;

    public AdSignalTask(TaskEnvironment adapter, String className, String methodName, SignalRequest ordered, int initialIndex, int secondaryIndex, View view2, Activity activity2) {
        super(adapter, "", "", ordered, initialIndex, 62);
        this.view = view2;
        this.activity = activity2;
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        // With no view the task returns early, and the signals keep whatever values they already
        // had.
        if (this.view == null) {
            return;
        }
        // The flag read from the ad flag store controls two things: what the target method is
        // asked to return, and whether a third result element is read.
        boolean includeText = (Boolean) zzba.zzc().get(AdFlags.INCLUDE_TEXT_SIGNAL);
        Object[] objArr = (Object[]) this.targetMethod.invoke(null, new Object[]{this.view, this.activity, Boolean.valueOf(includeText)});
        // The signals object is shared, so it is written under its own lock. The result array must
        // hold two Longs, plus a String at index 2 when the flag is set.
        synchronized (signals) {
            signals.setPrimaryValue((Long) objArr[0]);
            signals.setSecondaryValue((Long) objArr[1]);
            if (includeText) {
                signals.setDetailText((String) objArr[2]);
            }
        }
    }
}
