/*
 * Shows a QR card from the QRInfo passed under PARAM_QR_INFO: its title, name and tip text, plus a
 * QR image encoded from its url at 240 dp square. createQRCode is public and static, so it can be
 * used without this activity. It returns null instead of throwing, so callers only need a null
 * check.
 */
package com.selmelia.weike.android.activity.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.entity.QRInfo;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码名片：显示 param_qr_info（QRInfo）的标题、名称、提示，以及其 url 编成的二维码图片
 */
public class QRInfoActivity extends BaseActivity {

    private static final String TAG = "QRInfoActivity";
    public static final String PARAM_QR_INFO = "param_qr_info";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_qr_name)
    private TextView nameTv;
    @InjectView(R.id.me_qr_img)
    private ImageView qrImg;
    @InjectView(R.id.me_qr_tip)
    private TextView tipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_info);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the extra is missing the page shows a toast and finishes. The return is needed so
        // that nothing below dereferences qrInfo.
        QRInfo qrInfo = (QRInfo) getIntent().getSerializableExtra(PARAM_QR_INFO);
        if (qrInfo == null) {
            ToastUtils.displayTextShort(this, "二维码信息为空");
            finish();
            return;
        }
        // Null fields are replaced: the title falls back to "二维码", and the name and tip fall back
        // to empty text.
        title.setText(qrInfo.getTitle() == null ? "二维码" : qrInfo.getTitle());
        nameTv.setText(qrInfo.getName() == null ? "" : qrInfo.getName());
        tipTv.setText(qrInfo.getTip() == null ? "" : qrInfo.getTip());

        // 240 dp is converted to pixels for the screen density, so at density 2.0 the request is
        // 480 px. The int cast truncates any fraction.
        Bitmap bitmap = createQRCode(qrInfo.getUrl(), (int) DisplayUtils.getPxByDp(this, 240));
        if (bitmap != null) {
            qrImg.setImageBitmap(bitmap);
        } else {
            ToastUtils.displayTextShort(this, "生成二维码失败");
        }
    }

    /**
     * 把文字编成二维码图片（黑白）
     */
    public static Bitmap createQRCode(String text, int size) {
        // Null or empty text and a non-positive size return null without encoding, which onCreate
        // reports as a failure.
        if (text == null || text.length() == 0 || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Uses a one-module quiet zone instead of ZXing's default of four, leaving more of the
            // image for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // Width and height are read from the matrix rather than taken from size, because the
            // encoder can return a larger matrix when the code needs more modules.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: at width 480, the pixel (x=5, y=2) lands at 2*480+5 = 965.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the rows are packed back to back in the pixel array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogUtils.error(TAG, "生成二维码失败", e);
            return null;
        }
    }
}
