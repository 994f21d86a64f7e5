/*
 * An empty new-address screen class that adds nothing to BaseActivity.
 */
package com.hh80.sfsy.activity;

import com.hh80.BeeFramework.activity.BaseActivity;

public class F1_NewAddressActivity extends BaseActivity {
}
