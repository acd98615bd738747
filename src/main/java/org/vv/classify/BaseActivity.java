package org.vv.classify;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens (through AdActivity); an AppCompatActivity so that a screen
 * can set a Toolbar as its action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
