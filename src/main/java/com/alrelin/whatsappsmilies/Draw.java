/*
 * Full-screen activity that hosts a DrawingView and offers two menu entries. Save copies the
 * view's drawing cache into a bitmap, writes it to the external storage root and registers the
 * file with the media store. Send only closes the activity. The drawing cache is enabled in
 * onCreate so that it exists when Save runs.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Draw extends Activity {

	DrawingView drawView;
	private Bitmap snapshot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings are applied before setContentView, because requestWindowFeature
		// must be called before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		drawView = new DrawingView(getApplicationContext());
		// Without this, getDrawingCache in the Save branch would have no cache to copy from.
		drawView.setDrawingCacheEnabled(true);
		drawView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		drawView.layout(0, 0, drawView.getWidth(), drawView.getHeight()); 
		drawView.buildDrawingCache(true);
		setContentView(drawView);
		drawView.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0, 1, 0, "Save");
		menu.add(0, 2, 0, "Send");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The cache is copied first because destroyDrawingCache on the next line releases it.
			snapshot = Bitmap.createBitmap(drawView.getDrawingCache());
			drawView.destroyDrawingCache();
			if (snapshot != null) {
				try {
					String mPath = Environment.getExternalStorageDirectory()
							.toString();
					// The file name is fixed, so each Save overwrites the previous file.
					File file = new File(mPath, "screentest.jpg");
					OutputStream fOut;

					fOut = new FileOutputStream(file);
					snapshot.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.flush();
					fOut.close();
					// insertImage adds the written file to the media store and returns its content
					// URI as a string, which is only logged.
					Log.e("ImagePath", "Image Path : "+ MediaStore.Images.Media.insertImage(
							getContentResolver(), file.getAbsolutePath(),
							file.getName(), file.getName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			finish();
			break;
		default:
			// Unknown ids go to the framework; ids 1 and 2 return true as handled.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
