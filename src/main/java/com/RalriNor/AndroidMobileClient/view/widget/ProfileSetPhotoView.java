/*
 * Shows a profile photo centred in the view. The photo is cropped to a circle slightly smaller
 * than the avatar placeholder, and the placeholder is drawn until a photo is set. A photo arrives
 * either as a bitmap on the caller's thread, or as a file URI that is decoded on a background
 * thread, after which a redraw is posted to the UI thread.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class ProfileSetPhotoView extends View {
	
	private Bitmap profileBackgroundBmp;
	private Bitmap mProfileBmp;
	private Bitmap addPhotoBmp;
	private int mLineWidth;
	private final int ANGLE = 300;


	public ProfileSetPhotoView(Context context) {
		this(context,null);
	}
	
	public ProfileSetPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLineWidth=context.getResources().getDimensionPixelSize(R.dimen.line_width);

		profileBackgroundBmp=BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar);
		addPhotoBmp=BitmapFactory.decodeResource(context.getResources(),R.drawable.dn_6_btn_addphoto);
	}
	
	public void setProfileBmp(Bitmap bmp) {
		
		// The crop diameter is the placeholder width minus four line widths; for example, a 200 px
		// placeholder with 3 px lines gives a 188 px circle.
		mProfileBmp = Utils.getCircleCroppedBitmap(bmp, profileBackgroundBmp.getWidth()-mLineWidth*4);
		invalidate();
	}
	
	public void setProfileUri(final Uri uri) {
		if(uri==null){
			// A null URI leaves the current photo and the display unchanged.
			return;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp=BitmapFactory.decodeFile(uri.getPath());
				mProfileBmp = Utils.getCircleCroppedBitmap(bmp, profileBackgroundBmp.getWidth()-mLineWidth*4);
				// invalidate is posted back to the view's thread because the decode and crop run
				// on the worker thread.
				post(new Runnable() {
					
					@Override
					public void run() {
						invalidate();					
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mProfileBmp!=null){
			// The left and top offsets centre the bitmap; integer halving can shift it by one
			// pixel when sizes are odd.
			canvas.drawBitmap(mProfileBmp, getWidth()/2-mProfileBmp.getWidth()/2, getHeight()/2-mProfileBmp.getHeight()/2,null);
		}else{
			canvas.drawBitmap(profileBackgroundBmp, getWidth()/2-profileBackgroundBmp.getWidth()/2, getHeight()/2-profileBackgroundBmp.getHeight()/2, null);
		}
	}
}
