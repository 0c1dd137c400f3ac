/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no reachable registry serves. The app's
 * forms only need a FragmentActivity with the platform action bar that the manifest's theme gives.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * There is no getSupportActionBar here, unlike appcompat's ActionBarActivity.
 */
public class ActionBarActivity extends FragmentActivity {
}
