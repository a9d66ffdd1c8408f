/*
 * An activity whose creation only runs the base class step and sets no layout.
 */
package com.telrizo.smt;

import android.os.Bundle;

import com.telrizo.smt.core.BaseActivity;

public class AvatarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
