/*
 * An empty Activity base that the app's screens extend.
 */
package com.hh80.BeeFramework.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
