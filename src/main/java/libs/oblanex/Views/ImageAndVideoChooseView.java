/*
 * Provides a modal panel that obtains one image or video, picked or captured, through a
 * DeviceFeatureInteroperation object. A choose or record tap registers an observer for a uniquely
 * named notification, tags it with the action and starts ViewControllerRotatingActivity;
 * receivedWNotification then gives that activity the DFI object and starts the action.
 * deviceInteroperationFinished copies the result, rotates images into the cache entry and shows a
 * preview. After each finished or failed action the DFI object is replaced, and SetDfiActivity
 * must run before any tap.
 */
package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import libs.oblanex.Activities.ViewControllerRotatingActivity;
import libs.oblanex.Activities.OblanexActivity;
import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CREncodeBitmapToBytes;
import libs.oblanex.ChainRunnables.CRSetText;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ThreadController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.R;

/**
 * This implements a UI to pick images or videos.
 * The sources are taking a picture, recording a video, picking a photo or picking a video.
 * The chosen media is copied to the media path and stored in the cache file.
 * The activity set via SetDfiActivity starts a ViewControllerRotatingActivity,
 * which has to be declared in the AndroidManifest.xml.
 */
public class ImageAndVideoChooseView extends UserInteractionModalView 
						implements DeviceFeatureInteroperation.DeviceFeatureInteroperationListener,
											 WNotificationCenter.WNotificationReceiver
{
	public enum MediaType{Image,Video};
	
	/**
	 * Action tags put in the notification's UserInfo by onClick and matched by reference in
	 * receivedWNotification.
	 */
	private static final String kActionTakePhoto = "takePhoto";
	private static final String kActionTakeVideo = "takeVideo";
	private static final String kActionPickPhoto = "pickPhoto";
	private static final String kActionPickVideo = "pickVideo";
	
	private String _mediaPath;
	private String _cacheFileUrl;
	private MediaType _mediaType = MediaType.Image;
	private DeviceFeatureInteroperation.DFIEnabledActivity _dfiActivity = null;
	
	/**
	 * The DeviceFeatureInteroperation, created when the DFI activity is set and renewed after each use.
	 */
	private DeviceFeatureInteroperation dfi = null;
	
	
	public ImageAndVideoChooseView(Context context) 
	{
		super(context);
	}

	public ImageAndVideoChooseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageAndVideoChooseView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Inflates the layout without a parent, casts its root to this class and stores the activity;
	 * returns null after logging if inflation or the cast fails.
	 */
	public static ImageAndVideoChooseView FromXml(Activity _activity,int LayoutId)
	{
		ImageAndVideoChooseView ivv = null;
		try
		{
			LayoutInflater vi = (LayoutInflater) _activity.getBaseContext().getSystemService(
		            Context.LAYOUT_INFLATER_SERVICE);
			ivv = (ImageAndVideoChooseView)vi.inflate(LayoutId, null);	
			ivv._activity = _activity;
		}
		catch(Exception e)
		{
			Log.e("ImageAndVideoChooseView", "EXC");
			e.printStackTrace();
		}
		return ivv;
	}
	
	public void SetMediaType(MediaType newMediaType)
	{
		_mediaType = newMediaType;
	}
	
	public MediaType MediaType()
	{
		return _mediaType;
	}
	
	/**
	 * Marks a return value as present when a file already exists at the path; a null path makes
	 * the File constructor throw, which is ignored.
	 */
	public void SetMediaPath(String newMediaPath)
	{
		_mediaPath = newMediaPath;
		try
		{
			File f = new File(_mediaPath);
			if(f.exists())
				SetHasReturnValue(true);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public String MediaPath()
	{
		return _mediaPath;
	}
	
	public void SetCacheFileUrl(String newCacheFileUrl)
	{
		_cacheFileUrl = newCacheFileUrl;
	}
	
	public String CacheFileUrl()
	{
		return _cacheFileUrl;
	}

	@Override
	protected void UpdateTimerFired() 
	{
		
		
	}



	@Override
	protected View ButtonUseAndDismiss() {
		return findViewById(R.id.UserInteractionModalView_UseAndDismiss);
	}

	@Override
	protected View ButtonDismiss() 
	{
		// The title view is handed to the base class as the dismiss control.
		return this.TitleView();
	}
	
	protected View ButtonRecord()
	{
		return findViewById(R.id.ImageAndVideoChooseView_Record);
	}
	
	protected View ButtonChoose()
	{
		return findViewById(R.id.ImageAndVideoChooseView_Choose);
	}
	
	protected View IconPreview()
	{
		return findViewById(R.id.ImageAndVideoChooseView_IconDisplay);
	}
	
	protected ImageView ImagePreview()
	{
		return (ImageView) findViewById(R.id.UserInteractionModalView_LargeImageView);
	}

	@Override
	protected void LoadView() {
	}

	@Override
	protected void ViewDidLoad() {
	}

	@Override
	protected void ViewDidAppear() 
	{
		// Each setup step has its own try, so a missing view or one that is not a TextView skips
		// only that step; both buttons route clicks to onClick.
		try
		{
			View v = ButtonChoose();
			v.setOnClickListener(this);
			TextView tv = (TextView)v;
			ConfigureOblanexSymbolsButton(tv, 75);
			
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			View v = ButtonRecord();
			v.setOnClickListener(this);
			TextView tv = (TextView)v;
			ConfigureOblanexSymbolsButton(tv, 75);
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
		View v = IconPreview();
		TextView tv = (TextView)v;
		// Images show the icon in the symbol typeface at 145 dp; videos use the default typeface
		// at 30 dp for the text set later.
		if(_mediaType == MediaType.Image)
		{
			tv.setTypeface(typefaceOblanexSymbols);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 145);	
		}
		else
		{
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		}
		}
		
		catch(Exception e)
		{
			
		}
		
		// Starts with no return value, then reverses both flags if the cache already holds media,
		// so reopening the panel shows the earlier result.
		_returnValueAvailable = true;
		SetHasReturnValue(false);
		
		try
		{
			if(MediaExists())
			{
				_returnValueAvailable = false;
				SetHasReturnValue(true);
				if(_mediaType == MediaType.Image)
				{
					// Thumbnail width is the screen width less 40 dp.
					CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(_cacheFileUrl,DataBundle.SharedDataBundle() ,  false, WDisplayMetrics.ScreenWidth - ViewController.DPValue(40));
					cr.AddImageView(LargeImageView(), true);
					cr.QuickCheckWithThreadControllerforNetworkAccess(new ThreadController());
				}
				else
				{
					((TextView)IconPreview()).setText("Video bereit");
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected boolean ViewShouldDisappear() 
	{
		return true;
	}

	public void SetDfiActivity(DeviceFeatureInteroperation.DFIEnabledActivity newdfiActivity)
	{
		_dfiActivity = newdfiActivity;
		// A null activity leaves the previous DFI object in place.
		if(_dfiActivity != null)
		{
			dfi = new DeviceFeatureInteroperation();
			dfi.setVideoLength(30);
		}
	}
	
	public DeviceFeatureInteroperation.DFIEnabledActivity DfiActivity()
	{
		return _dfiActivity;
	}
	
	// activity that was started for the selected action and finishes when the DFI returns
	private Activity FinishActivityOnDFIReturn = null;
	
	@Override
	public void receivedWNotification(WNotification notification) 
	{
		try
		{
			// The sender is the started activity; it receives this view's DFI object and is set to
			// finish when the DFI returns.
			FinishActivityOnDFIReturn  = (Activity)notification.Sender;
			((ViewControllerRotatingActivity)FinishActivityOnDFIReturn).SetDFI(dfi);
			((ViewControllerRotatingActivity)FinishActivityOnDFIReturn).AutoFinishOnDFIReturn = true;
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// UserInfo is compared by identity, which matches because onClick stores these same
			// constant objects.
			if(notification.UserInfo == kActionPickPhoto)
				dfi.pickPhoto(this,FinishActivityOnDFIReturn);
				else if(notification.UserInfo == kActionPickVideo)
				dfi.pickVideo(this,FinishActivityOnDFIReturn);
				else if(notification.UserInfo == kActionTakePhoto)
				dfi.takePhoto(this,FinishActivityOnDFIReturn);
			else if(notification.UserInfo == kActionTakeVideo)
				dfi.takeVideo(this,FinishActivityOnDFIReturn);
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// The observer is removed after one notification, so each tap starts one action.
			WNotificationCenter.RemoveObserver(this, notification.Name);
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The timestamp makes each tap's notification name unique, so the observer added below
		// reacts only to the activity this tap starts.
		WNotification post = new WNotification("activityStarted"+new Date().getTime(),null,null);
		Intent i = new Intent((Activity)_dfiActivity, ViewControllerRotatingActivity.class);
		try
		{
			
			if(v == ButtonChoose())
						{
							WNotificationCenter.AddObserver(this, post.Name);
							// UserInfo is set on this same object in the switch before
							// startActivity, so the stored notification names the action.
							OblanexActivity.PostNotificationWhenStarted = post;
							switch(_mediaType)
							{
							case Image:
								{
									post.UserInfo = kActionPickPhoto;
									((Activity)_dfiActivity).startActivity(i);
									break;
								}
							case Video:
							{
								post.UserInfo = kActionPickVideo;
								((Activity)_dfiActivity).startActivity(i);								
								break;
							}
							}
						}
			else if(v == ButtonRecord())
				{
							WNotificationCenter.AddObserver(this, post.Name);
							OblanexActivity.PostNotificationWhenStarted = post;
							switch(_mediaType)
							{
							case Image:
							{
								post.UserInfo = kActionTakePhoto;
								((Activity)_dfiActivity).startActivity(i);
								break;
								}
							case Video:
								{
									post.UserInfo = kActionTakeVideo;
									((Activity)_dfiActivity).startActivity(i);
									break;
								}
									
							}
						}
		}
		catch(Exception e)
		{
			
		}
		// The base class sees every click, whether or not it was one of the two buttons above.
		super.onClick(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	@Override
	public void deviceInteroperationError(int ErrorCode)
	{
		// The four known codes map to messages; any other code shows nothing, but the DFI is still renewed.
		if(ErrorCode == DeviceFeatureInteroperation.kErrorCameraLaunchError)
			Toast.makeText(getContext(),R.string.camera_start_failed,Toast.LENGTH_LONG).show();
		else if(ErrorCode == DeviceFeatureInteroperation.kErrorCameraNotAvailable)
			Toast.makeText(getContext(),R.string.camera_not_present,Toast.LENGTH_LONG).show();
		else if(ErrorCode == DeviceFeatureInteroperation.kErrorPictureLibraryNotAvailable)
			Toast.makeText(getContext(),R.string.gallery_access_error,Toast.LENGTH_LONG).show();
		else if(ErrorCode == DeviceFeatureInteroperation.kErrorVideoLibraryNotAvailable)
			Toast.makeText(getContext(),R.string.videos_access_error,Toast.LENGTH_LONG).show();
	
		try
		{
			// A fresh DFI object replaces the failed one, with the video length limit of 30 set
			// again.
			dfi = new DeviceFeatureInteroperation();
			dfi.setVideoLength(30);
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void deviceInteroperationFinished(int Action) 
	{
		Uri result = null;
		try
		{
			// A null result, or a failure reading it, ends the callback with nothing changed and
			// the current DFI kept.
			result = dfi.getLastResult();
		}
		catch(Exception e)
		{
			
		}
		if(result != null)
		{
			try
			{
				WColor clr = _styleInfo._controllerColorText.Copy();
				clr.Alpha = 255;
				((TextView)IconPreview()).setTextColor(clr.ToIntColor());
			}
			catch(Exception e)
			{
				Log.e("ImageAndVideoChooseView","error while getting thumbnail");
				e.printStackTrace();
			}
            try
            {
                    // Any previous cache entry is renamed with a millisecond suffix, so the new
                    // media does not share its name with the old file.
                    DataBundle.SharedDataBundle().RenameFileInCache(_cacheFileUrl, _cacheFileUrl + System.currentTimeMillis());
            }
            catch(Exception e)
            {
            		e.printStackTrace();
            }
            try
            {
            	// Clears the preview before the new image loads.
            	LargeImageView().setImageDrawable(null);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            try
            {
            	LargeImageView().setImageBitmap(null);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            
			try
			{
				// If the copy throws, the return flag is left unchanged and the error is logged
				// below; the DFI object is still replaced afterwards.
				dfi.fileCopyOfMediaStoreUri(result, _mediaPath);
				SetHasReturnValue(true);
				if(_mediaType == MediaType.Image)
				{
		
					try
					{
						((TextView)IconPreview()).setText("D");
					}
					catch(Exception e)
					{
						
					}
					Log.v("ImageAndVideoChooseView","received image");
					// Read the rotation from the EXIF data, fall back to the media store
					int orientation = -1;
					try
					{
						// Strips the file scheme to get a path for ExifInterface; if reading
						// fails, orientation stays -1.
						String fn= result.toString().replace("file://", "");
					    ExifInterface exif= new ExifInterface(fn);
					   // Only the four plain rotations map to degrees; any other EXIF value keeps
					   // -1, so the media store is asked instead.
					   int ExifOrientation= exif.getAttributeInt("Orientation", -1);
					   switch (ExifOrientation) 
					   {
					   case ExifInterface.ORIENTATION_NORMAL: orientation= 0; break;
					   case ExifInterface.ORIENTATION_ROTATE_90: orientation= 90; break;
					   case ExifInterface.ORIENTATION_ROTATE_180: orientation= 180; break;
					   case ExifInterface.ORIENTATION_ROTATE_270: orientation= 270; break;
					   }
					   Log.e("Exif Orientation",""+orientation);	
					}
					catch(Exception e)
					{
						
					}
					
					
					
					try
					{
						if(orientation == -1)
							orientation = getOrientation(getContext(), result);
					    System.gc();
					   
					    
					}
					catch(Exception e)
					{
						
					}
				    // Rotation runs only for a known nonzero angle, e.g. 90 degrees turns a 4000
				    // by 3000 photo into 3000 by 4000.
				    if(orientation !=0 && orientation != -1)
				    {
					    try
					    {
						    System.gc();
					    	InputStream is = getContext().getContentResolver().openInputStream(result);
						    BitmapFactory.Options dbo = new BitmapFactory.Options();
						    dbo.inJustDecodeBounds = false;
							Bitmap actualImage = BitmapFactory.decodeStream(is,null,dbo);
							is.close();
						    System.gc();
						    Matrix matrix = new Matrix();
						    matrix.postRotate(orientation);
						    // The rotated bitmap is encoded as JPEG at quality 85 on this thread
						    // and written over the cache entry, not over the media path copy.
						    Bitmap newImage = Bitmap.createBitmap(actualImage, 0, 0, dbo.outWidth, dbo.outHeight, matrix, true);
			    
						    System.gc();
						    CREncodeBitmapToBytes enc = new CREncodeBitmapToBytes(newImage,Bitmap.CompressFormat.JPEG,85);
						    enc.run();
						    DataBundle.SharedDataBundle().SetContentsOfCacheFile(_cacheFileUrl, (byte[])enc.Result);
						    System.gc();
					    }
					    catch(Exception e)
					    {
					    	
					    	
					    }
				    }
					// Requests a thumbnail at full screen width, ignoring any stored one; the
					// chained CRSetText clears the icon text once the image is set.
					CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(_cacheFileUrl,DataBundle.SharedDataBundle(), false, WDisplayMetrics.ScreenWidth);
					ChainRunnable cr2 = cr.AddImageView(LargeImageView(), true);
					cr.IgnoreExistingThumbnail = true;
					try
					{
						cr2.addNextRunnable(new CRSetText(((TextView)IconPreview()),""));
					}
					catch(Exception e)
					{
						
					}
					cr.QuickCheckWithThreadControllerforNetworkAccess(new ThreadController());
					
				}
				else
				{
					try
					{
						((TextView)IconPreview()).setText("Video bereit");
					}
					catch(Exception e)
					{
						
					}
				}
			}
			catch(Exception e)
			{
				Log.e("ImageAndVideoChooseView","error while copying media file");
				e.printStackTrace();
			}
			try
			{
				// Replaces the DFI object after each handled result, so the next action gets a
				// fresh one.
				dfi = new DeviceFeatureInteroperation();
				dfi.setVideoLength(30);
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public boolean MediaExists()
	{
		boolean b = false;
		try
		{
			// Any exception counts as false.
			b = DataBundle.SharedDataBundle().FileExistsInCache(_cacheFileUrl);
		}
		catch(Exception e)
		{
			
		}
		return b;
	}
	
	public static int getOrientation(Context context, Uri photoUri) 
	{

	    // Reads the media store orientation column for the Uri; returns -1 unless exactly one row
	    // comes back, and the finally block closes the cursor on both paths.
	    Cursor cursor = context.getContentResolver().query(photoUri,
	            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    try {
		    if (cursor.getCount() != 1) {
		        return -1;
		    }

		    cursor.moveToFirst();
		    return cursor.getInt(0);
	    } finally {
		    cursor.close();
	    }
	}
}
