package no.calvadex.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import no.calvadex.mobile.util.FrameSource;

public class GifDecoderView extends ImageView {
	
	public FrameSource frameSource;
	public boolean animating = false;	
	Bitmap bitmap;
	
	/**
	 * Created with the view, so it posts to the thread that built the view, normally the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	final Runnable updateTask = new GifFrameUpdater(this);
	
	public GifDecoderView(Context context) {
		super(context);
	}
	
	public GifDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GifDecoderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Starts a Thread for decoding the frames of a gif image in the background.
	 */
    public final void startDecoding() {
		// Without a frame source nothing starts and animating stays false.
		if(frameSource !=null){
			animating = true;
	        Thread thread = new Thread(new GifDecodeTask(this));
	        thread.setPriority(Thread.NORM_PRIORITY); 
	        thread.start();        
		}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus restarts decoding only when nothing is running, which avoids a second
		// thread.
		if(hasFocus && animating == false){ // gained window focus while not animating
			startDecoding();
		}
		else{
			if(hasFocus == false && animating == true){
				// Losing focus only clears the flag, so the next focus gain starts decoding again.
				animating = false;
			}
		}
	}
        
    /**
     * Checks whether the frameSource has been initialized and has a frame with a positive delay.
     * @return true if the frameSource has frames
     */
    public final boolean hasFrames(){
    	boolean result = false;
    	// A null frameSource or a failing call lands in the catch and gives false instead of
    	// throwing.
    	try{
	    	if(frameSource.getBitmap() !=null && frameSource.getDelay(0) > 0){
	    		result = true;
	    	}
    	}catch (Exception e) {
			result = false;
		}
    	return result;
    }
    
}
