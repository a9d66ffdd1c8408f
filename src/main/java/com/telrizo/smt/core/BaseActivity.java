package com.telrizo.smt.core;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {
}
