// Stand-in for the support library's AppCompatActivity (served only as an AAR): a plain Activity,
// whose theme gives the action bar and options menu.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
