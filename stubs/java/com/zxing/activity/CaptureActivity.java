package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for ZXing's CaptureActivity (not served), a camera scanner. There is no camera here:
 * it finishes at once with RESULT_CANCELED, or with RESULT_OK and the "result" extra when the
 * intent that started it already carries one (a scan a test supplies).
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
