/*
 * Runs a semantic reload on the calling thread, skipping the run while an earlier task is still
 * reloading. The static running flag, guarded by the class lock and shared by all instances, is
 * held only while checking and setting it, not during the reload itself.
 */
package app.tvmanager;

import android.content.Context;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class SemanticReloadTask implements Runnable {

    private static boolean running = false;
    private Context context;

    public SemanticReloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (SemanticReloadTask.class) {
            if (running) {
                MyLog.d("SemanticReloadTask", "The last task is not finished yet. Just return.");
                return;
            }

            running = true;
        }
        SystemUtils.reloadSemantic(context, true);
        synchronized (SemanticReloadTask.class) {
            running = false;
        }
    }

}
