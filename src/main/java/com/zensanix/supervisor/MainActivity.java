/*
 * Shows the activity_main layout hosting LoginFragment, which finishes this activity after an
 * administrator signs in.
 */
package com.zensanix.supervisor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
