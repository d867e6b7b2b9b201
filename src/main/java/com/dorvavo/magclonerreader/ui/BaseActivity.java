package com.dorvavo.magclonerreader.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's activities: an AppCompat activity with the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
