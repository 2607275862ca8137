/*
 * Runnable that clears the service's image background and stops its frame animation, then hides
 * its view in a separate try, so a failure in the first steps doesn't skip hiding.
 */
package com.alrelin.whatsappsmilies;

import android.view.View;

class BackgroundCleaner implements Runnable{

	AccessService service;
	BackgroundCleaner(AccessService service) {
		this.service = service;
	}


	@Override
	public void run() {
		try{
		service.mImageView.setBackgroundResource(0);
		service.frameAnimation.stop();
		}catch(Exception e){
			System.gc();
		}
		try{
		service.view.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			
			
		}

		System.gc();

	}

}
