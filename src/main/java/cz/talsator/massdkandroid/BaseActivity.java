/*
 * Shows the menu's big banner once, five seconds after scheduling, unless the activity is
 * finishing; a saved boolean preference marks it as shown so it never reappears.
 */
package cz.talsator.massdkandroid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    Context context = this;
    Runnable popupTask;
    Handler handler = new Handler();

    public void schedulePopup(final HamburgerMenu menu) {
        popupTask = () -> {
            if (!((Activity) context).isFinishing()) {
                if (!MassUtils.loadBoolean(context, getString(R.string.sp_popup))) {
                    menu.showBigBanner();
                    MassUtils.saveBoolean(context, getString(R.string.sp_popup), true);
                }
            }
        };
        handler.postDelayed(popupTask, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps at most one pending post, so each resume restarts the five-second
        // wait rather than queuing a second banner run.
        handler.removeCallbacks(popupTask);
        handler.postDelayed(popupTask, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(popupTask);
    }
}
