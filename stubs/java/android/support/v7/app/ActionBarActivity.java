// Stand-in for appcompat-v7's ActionBarActivity (appcompat-v7 is not served): a plain
// FragmentActivity of support-v4, which is all the app uses of it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
