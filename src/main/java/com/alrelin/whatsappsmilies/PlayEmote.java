/*
 * Activity that plays the frame animation named by the "emote" intent extra in the layout's image
 * view, filling the parent, and posts an ImageClearRunnable to run 8000 ms later.
 */
package com.alrelin.whatsappsmilies;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PlayEmote extends Activity {
	AnimationDrawable emoteAnimation;
	private String emoteName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Bundle extras = getIntent().getExtras();
		emoteName = extras.getString("emote");
		// split takes a regex, so the dot matches any character; the part before the first match
		// is kept, e.g. "smile.gif" becomes "smile".
		emoteName = emoteName.split(".gif")[0];
		int resID = getApplicationContext().getResources().getIdentifier(emoteName, "anim", getPackageName());	
		ImageView emoteImage = (ImageView) findViewById(R.id.webView);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1F);
		emoteImage.setLayoutParams(layoutParams);
		emoteImage.setBackgroundResource(resID);
		emoteImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The cast needs an animation-list background; getIdentifier returns 0 when no anim
		// resource has that name.
		emoteAnimation = (AnimationDrawable) emoteImage.getBackground();
		new Handler().postDelayed(new ImageClearRunnable(this, emoteImage), 8000);
		
		}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		// Starts the animation each time the window gains focus; any exception from start is
		// swallowed.
		if(hasWindowFocus){
			try{
				emoteAnimation.start();
			}catch(Exception e){
				
	
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
