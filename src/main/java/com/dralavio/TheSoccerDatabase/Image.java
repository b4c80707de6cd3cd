/*
 * Supplies team logo bitmaps to image views, first from a PNG kept on external storage and
 * otherwise by downloading the logo on a background thread. GetImage finds or creates a container
 * for a logo index. It then returns the held bitmap, decodes the stored file, or starts a
 * LoadImage and returns a grey default bitmap meanwhile. Each LoadImage downloads on its own
 * thread, stores the bitmap in its container and on disk, then posts a message whose handler fills
 * the waiting views and starts the next queued index. mLoadCnt limits downloads to eight at once;
 * extra requests wait in mPendingLoadList until a download finishes.
 */
package com.dralavio.TheSoccerDatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.ListIterator;

public class Image {
	static final String tag = "Image";
	static final boolean mTESTNoSdcardAndSleep = false;
	
	/**
	 * Incremented in Load before the thread starts and decremented once per download;
	 * TryStartLoading compares it with 8.
	 */
	volatile int 						mLoadCnt 			= 0;		// changed on the UI and download threads
	/**
	 * One container per logo index, searched linearly; ClearImages empties entries but never
	 * removes them.
	 */
	ArrayList<ImageContainer> 			mImageContainerList = new ArrayList<ImageContainer>();
	/**
	 * FIFO of indices deferred by TryStartLoading; handleMessage starts one from the head after
	 * each finished download.
	 */
	ArrayList<Integer> 					mPendingLoadList 	= new ArrayList<Integer>();	// list of team id's
	TheSoccerDatabase					mTsd				= null;
	/**
	 * Decoded once in the constructor and returned whenever a logo is not ready.
	 */
	Bitmap								mDefaultBm			= null;
	CompData							mCompData			= null;

	private class ImageContainer {
		Bitmap 							mBm 				= null;		// original
		/**
		 * True while decodeStream fills mBm or ClearImages recycles it; GetImage and handleMessage
		 * do not hand out the bitmap then.
		 */
		Boolean							mBitmapWriting		= false;
		LoadImage 						mLoadIm 			= null;
		/**
		 * Stays -1 until GetImage assigns the logo index; GetImageContainer never searches for -1,
		 * so an unassigned container is never found.
		 */
		int								mIndex;
		
		ImageContainer()	{
			mBm 				= null;
			mBitmapWriting		= false;
			mIndex				= -1;
			mLoadIm				= null;
		}
	}
	
	/**
	 * One download for one container; mImView and mImView2 are the views refreshed when it
	 * finishes, filled in by TryStartLoading and GetImage.
	 */
	private class LoadImage {
		TimerThread mTimerThread 	= null;
		ImageView 	mImView 		= null;
		ImageView 	mImView2 		= null;
		ImageContainer mIm			= null;
		Boolean		mLoading		= false;
	    /**
	     * Created with no explicit looper, so messages are handled on the thread that constructed
	     * this LoadImage, the one calling GetImage.
	     */
	    Handler handler				= new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// msg.arg1 carries the container index sent by downloadImage.
	        	ImageContainer im = GetImageContainer(msg.arg1);
	        	
	        	Log.v(tag, "Image: handleMessage, index : " + String.valueOf(msg.arg1) + " " + String.valueOf(im.mIndex) + " " + String.valueOf(mImView == mImView2));
	        	// mBitmapWriting is set while ClearImages recycles or a decode is in progress; no
	        	// view gets a bitmap in that state, nor once ClearImages has dropped the load.
	        	if (im.mLoadIm != null && im.mLoadIm.mImView != null && !im.mBitmapWriting) {
	        		Log.v(tag, "Image: handleMessage, setBitmap");
					im.mLoadIm.mImView.setImageBitmap(im.mBm);
					if (im.mLoadIm.mImView2 != null) {
						Log.v(tag, "Image2: handleMessage, setBitmap");
						im.mLoadIm.mImView2.setImageBitmap(im.mBm);
					}
					
					// Both wheels repaint so they draw the new logo.
					mTsd.homeWheel.invalidate();
					mTsd.awayWheel.invalidate();
				}
				// A finished download frees a slot, so one deferred index starts here; an index
				// that already has a LoadImage is dropped from the queue instead.
				if (!mPendingLoadList.isEmpty()) {
					int i = mPendingLoadList.get(0);
					mPendingLoadList.remove(0);
					ImageContainer im2 = GetImageContainer(i);
					if (im2 != null && im2.mLoadIm == null) {
						// A load started from the queue has no view, so its result only waits in
						// the container for the next GetImage.
						im2.mLoadIm = new LoadImage();
						im2.mLoadIm.Load(im2);
					}	
				}
	        }
	    };
		
	    LoadImage() {
	    }
	    
		/**
		 * Counting the load before the thread starts means a TryStartLoading that runs right after
		 * already sees it.
		 */
		public void Load(ImageContainer im) {
			mIm				= im;
			mLoading		= true;
			synchronized (Image.this) { mLoadCnt++; }
			mTimerThread	= new TimerThread();
			mTimerThread.start();
		}
		
		private class TimerThread extends Thread {
		    @Override
		    public void run() {
				downloadImage();
		    }
		};
	
		/**
		 * Runs on TimerThread; returns 0, or -1 when an IOException occurs.
		 */
		private int downloadImage()
		{
			int err = 0;
			// mIm.mIndex must be a valid index into logos; getLink returning null skips the
			// download.
			String s     = mCompData.getLink(mTsd.mWc.logos[mIm.mIndex]);
			Log.v(tag, "loading:  " + s);
			if (s != null) {
				try {
				    URL aURL	 = new URL(s);
					URLConnection conn = aURL.openConnection();
				    // A 2 s connect or 20 s read timeout surfaces as an IOException and ends in
				    // the catch below.
				    conn.setConnectTimeout(2000);
				    conn.setReadTimeout(20000);
					conn.connect();
				    InputStream is = conn.getInputStream();
				    BitmapFactory.Options options=new BitmapFactory.Options();
				    mIm.mBitmapWriting	= true;
				    BufferedInputStream bis = new BufferedInputStream(is);
					options.inJustDecodeBounds = false;
					// A sample size of 1 decodes at full resolution.
					options.inSampleSize = 1;
				    mIm.mBm	= BitmapFactory.decodeStream(bis, null, options);

					bis.close();
				    is.close();
				    // mLoading is cleared together with the decrement, so the check after the try
				    // does not decrement a second time.
				    mIm.mBitmapWriting	= false;
				    mLoading			= false;
				    synchronized (Image.this) { mLoadCnt--; }
					Message msg 		= new Message();
					msg.arg1			= mIm.mIndex;
			        // The views are updated before the PNG is written, so the disk write does not
			        // delay them.
			        handler.sendMessage(msg);
					
					// store

					File pathDir = Environment.getExternalStorageDirectory(); 
					File f = new File(pathDir + "/TheFootballDatabase");
					f.mkdir();
			    	if (mIm.mBm != null) {
						// Written to the same path that GetImage checks, so later calls decode
						// this file instead of downloading.
						FileOutputStream fos = new FileOutputStream(pathDir + "/TheFootballDatabase/" + mTsd.mWc.logos[mIm.mIndex] + ".png");  
						try {
						    mIm.mBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
						    fos.flush();
						} finally {
						    // Runs even if compress or flush throws, so the stream is released.
						    fos.close();
						}
			    	}
	
			    } catch (IOException e) {
					// Cleared so the container is not left marked as being written.
					mIm.mBitmapWriting	= false;
				    Log.v(tag, "ERROR: Image Exception!!", e);
					err = -1;
			    }
		    }
			// A load that ends without a logo (no link, or a failed download) gives its slot back;
			// a failure storing the file comes after the count has dropped.
			if (mLoading) {
				mLoading			= false;
				synchronized (Image.this) { mLoadCnt--; }
			}
			return err;
		}
	}

	public Image(TheSoccerDatabase tsd) {
		mTsd			= tsd;
		mCompData		= new CompData();
		mLoadCnt		= 0;
		mDefaultBm = BitmapFactory.decodeResource(tsd.getResources(), R.drawable.greyball);
	}

	/**
	 * Recycles every held bitmap; a LoadImage is dropped only when it is not loading, so a running
	 * download can still report through its handler.
	 */
	public void ClearImages()	{
		ListIterator<ImageContainer> itr = mImageContainerList.listIterator();
		while (itr.hasNext()) {
			ImageContainer tmp = itr.next();
			if (tmp.mBm != null) 
			{
				tmp.mBitmapWriting	= true;
				tmp.mBm.recycle();
				tmp.mBm = null;
				tmp.mBitmapWriting	= false;
				if (tmp.mLoadIm != null && !tmp.mLoadIm.mLoading) {
					// image view recycle
					tmp.mLoadIm = null;
				}
			}
		}
		// Queued requests are discarded; the next GetImage for those indices will request them
		// again.
		mPendingLoadList.clear();
	}
	
	/**
	 * Wheel2 selects which view slot of a running load receives ImView. The default bitmap is
	 * returned whenever the logo is not available yet.
	 */
	Bitmap GetImage(ImageView ImView, boolean Wheel2, int index) {
		ImageContainer im = GetImageContainer(index);
	
		// get next available image
		if (im == null) {
			// MyAssert only logs, so a -1 index still gets a container.
			MyAssert(index != -1, "TryStartLoading precond");
			// didn't find, so add
			Log.v(tag, "GetImage, add index:  " + String.valueOf(index));
			im				= new ImageContainer();
			im.mIndex		= index;
			mImageContainerList.add(im);
		}
		Bitmap mBm;
		// A null or empty logo name always maps to the default bitmap.
		if (mTsd.mWc.logos[im.mIndex] != null &&  mTsd.mWc.logos[im.mIndex].compareTo("") != 0) {
			String s = Environment.getExternalStorageDirectory()  + "/TheFootballDatabase/" + mTsd.mWc.logos[im.mIndex] + ".png";
			File f =  new File(s);
			
			if (im.mBm != null && !im.mBitmapWriting) 	{	
				// draw final image
				Log.v(tag, "GetImage, final image, " + String.valueOf(index));
			}
			else if (!f.exists()) {
				// image not available yet
				if (im.mLoadIm != null && im.mLoadIm.mLoading) {
					// loading
					Log.v(tag, "GetImage, loading: return default image, " + String.valueOf(index));
					// The two wheel slots let one download refresh two views that show the same
					// team.
					if (Wheel2) {
						im.mLoadIm.mImView2		= ImView;
					}
					else {
						im.mLoadIm.mImView		= ImView;
					}
					return mDefaultBm;
				}
				else {
					// not loading
					if (im.mLoadIm == null && mTsd.mWc.logos[im.mIndex].compareTo("") != 0) {
						// When mWheelIndex is 9 no download is started, yet the default bitmap is
						// still returned.
						if (mTsd.mWheelIndex != 9) {
							TryStartLoading(im, ImView);
						}
						return mDefaultBm;
					}
					else {
						// Reached when an earlier load finished without leaving a file, so no
						// retry is made.
						Log.v(tag, "GetImage: return default image, probably no logo available " + String.valueOf(index));
						return mDefaultBm;
					}
				}
			}
			else {
				Log.v(tag, "GetImage, from sdcard " + mTsd.mWc.logos[im.mIndex] + ".png   " + String.valueOf(index));
				// This decodes the file on every call until mBm is set. If the decode fails, mBm
				// stays null and the default bitmap is returned.
				im.mBm = BitmapFactory.decodeFile(s);
			}	
			mBm = im.mBm != null ? im.mBm : mDefaultBm;

		
		}
		else {
			mBm = mDefaultBm;
		}
		
		return mBm;
	}
	
	
	//
	// INTERNAL FUNC
	//
	
	
	
	void MyAssert(Boolean b, String s) {
		// A failed check is only logged; callers carry on.
		if (!b) {
			Log.v(tag, "ERROR: " + s);
		}
	}
	
	/**
	 * Linear search by mIndex; returns null when nothing matches or index is -1.
	 */
	private ImageContainer GetImageContainer(int index) {
		MyAssert(index != -1, "GetImageContainer precondition");
		
		// find image
		ListIterator<ImageContainer> itr = mImageContainerList.listIterator();
		ImageContainer im = null;
		if (index != -1) {
			while (itr.hasNext()) {
				ImageContainer tmp = itr.next();
				if (tmp.mIndex == index) {
					im = tmp;
					break;
				}
			}
		}
		return im;
	}
	
	
	private ImageContainer TryStartLoading(ImageContainer im, ImageView ImView)
	{
		// start loading if not too much request.
		if (mLoadCnt < 8) {
			// A load already running for this container is not started twice.
			if (im.mLoadIm != null && im.mLoadIm.mLoading) {
				Log.v(tag, "TryStartLoading: Already loading, do nothing" + String.valueOf(im.mIndex));
			}
			else {
				im.mLoadIm = new LoadImage();
				im.mLoadIm.mImView = ImView;
				im.mLoadIm.Load(im);
			}
		}
		else {
			Log.v(tag, "Too much requests, so increase pending list with: " + String.valueOf(im.mIndex));
			// The same index can be queued more than once; handleMessage skips it once a LoadImage
			// exists.
			mPendingLoadList.add(im.mIndex); // team id
		}
		return im;
	}
}
