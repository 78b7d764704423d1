/*
 * Ends the app's task by restarting it on this empty activity, which finishes itself in onCreate
 * and so leaves nothing running in the task.
 */
package no.vg.pluss.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FinishApplicationHelper extends Activity {
    public static void Finish(Context context){
        // makeRestartActivityTask clears the existing task, so this activity becomes the only one
        // in it.
        Intent i = Intent.makeRestartActivityTask(new ComponentName(context, FinishApplicationHelper.class));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
