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
		onec.emoteImage.setBackgroundResource(0);
		onec.emoteAnimation.stop();
		}catch(Exception e){
			java.lang.System.gc();
		}
		try{
		onec.overlayView.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			
			
		}

		java.lang.System.gc();

	}

}
