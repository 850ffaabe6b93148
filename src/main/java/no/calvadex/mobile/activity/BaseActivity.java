package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import no.calvadex.mobile.application.DataApplication;

/**
 * Base of every screen: shows Up in the action bar, closes the screen on Up unless the screen
 * handles it, and records itself in the application's activity stack while alive.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        DataApplication.get(this).activityStack.add(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        DataApplication.get(this).activityStack.remove(getClass().getName());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
