/*
 * Activity that only passes onCreate on to BaseActivity and sets no layout.
 */
package com.telrizo.smt;

import android.os.Bundle;

import com.telrizo.smt.core.BaseActivity;

public class PersonalInfoModifyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
