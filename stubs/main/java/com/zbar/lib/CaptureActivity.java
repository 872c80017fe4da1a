// Stand-in for the ZBar scanner screen com.zbar.lib.CaptureActivity (not served): there is no camera
// decoding here, so the screen returns the text it is given in its launching intent's extra
// EXTRA_SCAN_TEXT as the scan result: it finishes with RESULT_OK and that text in the result extra
// "qr_url" (what the callers' onActivityResult read). Without a text it finishes with RESULT_CANCELED.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** 启动时给定的扫描内容 */
    public static final String EXTRA_SCAN_TEXT = "scan_text";
    /** 返回给调用方的扫描结果 */
    public static final String RESULT_QR_URL = "qr_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT_QR_URL, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
