/*
 * Starts MainActivity with action 0 as soon as it is created, then finishes itself, so it never
 * stays on screen or on the back stack.
 */
package com.pelmeria.smartorderclientw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class JumpToMainActivity extends FragmentActivity {
    private static final String TAG = "JumpToMain";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "redirect to mainactivity");
        Intent intent = new Intent(JumpToMainActivity.this, MainActivity.class);
        intent.putExtra("action", 0);
        startActivity(intent);
        finish();
    }
}
