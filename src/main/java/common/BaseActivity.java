package common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen whose keyboard switch follows the system's default input method each time it shows.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void refreshSwitchState();

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchState();
    }
}
