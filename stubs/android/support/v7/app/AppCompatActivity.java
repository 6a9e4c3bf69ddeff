// Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: the app only needs
// an activity that hosts support fragments, so it hands on to support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
