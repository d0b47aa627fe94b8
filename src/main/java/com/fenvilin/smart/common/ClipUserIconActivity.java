package com.fenvilin.smart.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.smart.activity.R;

import java.io.ByteArrayOutputStream;

/**
 * Cuts the square out of the middle of the picture at extra "user_icon_path" and shows it. OK
 * returns it as JPEG bytes in extra "user_icon_bitmap" with RESULT_OK; cancel or back returns
 * RESULT_CANCELED; a picture that can't be read returns 1 at once.
 */
public class ClipUserIconActivity extends Activity {

	// 头像边长上限，结果要放进 Intent 里传回
	private static final int MAX_ICON_SIZE = 640;

	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("user_icon_path");

		// Decodes at the largest power-of-two reduction that keeps the short side at least
		// MAX_ICON_SIZE.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (shortSide / (options.inSampleSize * 2) >= MAX_ICON_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			setResult(1);
			finish();
			return;
		}

		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		if (size > MAX_ICON_SIZE) {
			clipBitmap = Bitmap.createScaledBitmap(clipBitmap, MAX_ICON_SIZE, MAX_ICON_SIZE, true);
		}

		setContentView(R.layout.clip_user_icon);
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipBitmap);
		findViewById(R.id.clip_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				Intent data = new Intent();
				data.putExtra("user_icon_bitmap", out.toByteArray());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
