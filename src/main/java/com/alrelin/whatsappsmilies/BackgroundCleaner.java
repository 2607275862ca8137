package com.alrelin.whatsappsmilies;

import android.view.View;

class BackgroundCleaner implements Runnable{

	AccessService onec;
	BackgroundCleaner(AccessService singlec) {
		onec = singlec;
	}


	@Override
	public void run() {
		// Each step is guarded on its own, so a failed image cleanup still hides the overlay.
		try{
		onec.mImageView.setBackgroundResource(0);
		onec.frameAnimation.stop();
		}catch(Exception e){
			java.lang.System.gc();
		}
		try{
		onec.view.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			
			
		}

		java.lang.System.gc();

	}

}
