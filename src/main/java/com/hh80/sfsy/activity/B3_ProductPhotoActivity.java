/*
 * An empty photo screen class that adds nothing to BaseActivity.
 */
package com.hh80.sfsy.activity;

import com.hh80.BeeFramework.activity.BaseActivity;

public class B3_ProductPhotoActivity extends BaseActivity {
}
