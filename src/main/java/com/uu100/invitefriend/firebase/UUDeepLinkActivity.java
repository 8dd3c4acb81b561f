/*
 * Activity that only runs the AppCompatActivity base creation and sets no layout of its own.
 */
package com.uu100.invitefriend.firebase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UUDeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
