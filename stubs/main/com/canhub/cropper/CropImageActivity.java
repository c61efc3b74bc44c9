// Stand-in for the image cropper's screen (the served cropper lacks the members the app calls):
// shows the picture under its title with the crop rectangle inset by the padding ratio, and
// "Crop" writes that part as a JPEG file in the cache and returns it. The rectangle is not dragged.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private Rect cropRect;
    private CropImageView.Guidelines guidelines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            finish();
            return;
        }
        float ratio = intent.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0f);
        int insetX = Math.round(bitmap.getWidth() * ratio);
        int insetY = Math.round(bitmap.getHeight() * ratio);
        cropRect = new Rect(insetX, insetY, bitmap.getWidth() - insetX, bitmap.getHeight() - insetY);
        guidelines = (CropImageView.Guidelines) intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES);

        TextView title = new TextView(this);
        title.setText(intent.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }

    /** The picture fitted to the view, with the crop rectangle (and thirds when guidelines are ON). */
    private final class CropView extends View {
        private final Paint framePaint = new Paint();

        CropView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            framePaint.setStrokeWidth(2 / scale);
            canvas.drawRect(cropRect, framePaint);
            // Only ON draws the thirds here, so ON_TOUCH shows none at all, whereas the library
            // shows them while the crop window is being touched.
            if (guidelines == CropImageView.Guidelines.ON) {
                for (int i = 1; i < 3; i++) {
                    float x = cropRect.left + cropRect.width() * i / 3f;
                    float y = cropRect.top + cropRect.height() * i / 3f;
                    canvas.drawLine(x, cropRect.top, x, cropRect.bottom, framePaint);
                    canvas.drawLine(cropRect.left, y, cropRect.right, y, framePaint);
                }
            }
        }
    }
}
