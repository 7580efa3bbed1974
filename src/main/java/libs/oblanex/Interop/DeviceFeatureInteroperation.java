package libs.oblanex.Interop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import libs.oblanex.R;

public class DeviceFeatureInteroperation {

    // Constants
	private static final String LOG="DeviceFeatureInteroperation";
	/**
	 * Turns on the debug logging of uris and paths.
	 */
	public static boolean D = false;
    /**
     * Values passed to deviceInteroperationFinished to say which feature ran.
     */
    public static final int kActionNone = 0;
    public static final int kActionTakePhoto = 1;
    public static final int kActionTakeVideo = 2;
    public static final int kActionPickPhoto = 3;
    public static final int kActionPickVideo = 4;
    public static final int kActionRecordAudio = 5;
    /**
     * Values passed to deviceInteroperationError.
     */
    public static final int kErrorCameraNotAvailable = 1;
    public static final int kErrorCameraLaunchError = 2;
	public static final int kErrorVideoLibraryNotAvailable = 3;
	public static final int kErrorPictureLibraryNotAvailable = 4;

    // Private variables
	private File _dir;
	private File _file;
	public void setVideoLength(int _l) { videoLength = _l; }
	/**
	 * Callbacks for the pick and take methods. Errors are reported from inside those calls;
	 * finished comes from onActivityResult.
	 */
	public interface DeviceFeatureInteroperationListener
	{
		public void onActivityResult(int requestCode, int resultCode, Intent Intent);
		public void deviceInteroperationError(int errorCode);
		public void deviceInteroperationFinished(int usedFeature);
	}
	
	/**
	 * For activities that hold an instance and pass their activity results on to it.
	 */
	public interface DFIEnabledActivity
	{
		public DeviceFeatureInteroperation DFI();
		public void SetDFI(DeviceFeatureInteroperation dfi);
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
    
    public static interface AmplitudeListener
    {
    	public void playbackVolumeAmplitude(int amplitude);
    }
	
	private AudioSettings _audioRecordingParameters = null;
	
	// Support for the Audio Recording funktionality
	public class AudioMediaRecorder implements MediaPlayer.OnCompletionListener {
    	
    	private AudioSettings _settings = null;
    	private MediaRecorder recorder = null;
    	private MediaPlayer player = null;
    	public File audioFile = null;
    	private boolean isPlaying = false;
    	private boolean isRecording = false;
    	private Date mediaStart = null;
    	private int duration = 0;
    	private final ArrayList<Integer> levels = new ArrayList<Integer>();
    	public AmplitudeListener Listener = null;
    	private int currentLevel = -1;
    	/**
    	 * Binds to the looper of the thread that builds this object; the level runnables are
    	 * posted there.
    	 */
    	private final Handler handler = new Handler();
    	
    	/**
    	 * Also replaces the outer currentActivity, which the toasts and playback use.
    	 */
    	public AudioMediaRecorder(Activity activity)
    	{
    		currentActivity = activity;
    		setAudioFileRootName("OblanexAudio");
    	}
    	
    	public AudioMediaRecorder(Activity activity, AudioSettings settings)
    	{
    		currentActivity = activity;
    		setAudioFileRootName("OblanexAudio");
    		_settings = settings;
    	}
    	
    	/**
    	 * Deletes the recording when this object is collected, unless the latest recorder uses the
    	 * same file, so the file must be copied before the recorder is dropped.
    	 */
    	@Override
    	protected void finalize() {
    		try {
    			AudioMediaRecorder last = lastMediaRecorder.get();
    			if (last == null || !audioFile.equals(last.audioFile))
    				audioFile.delete();
    		} catch (Exception e) {
    			Log.e("EXC", "Stack trace follows on the next line.");
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Deletes the previous recording before choosing the new path. On the first call audioFile
    	 * is still null and that exception is caught.
    	 */
    	public void setAudioFileRootName(String newRootName) {
    		AudioFileRootName = newRootName;
    		try {
    			audioFile.delete();
    		} catch (Exception e) {
    			Log.e("EXC", "Stack trace follows on the next line.");
    			e.printStackTrace();
    		}
    		try {
	            // With mounted external storage the name is fixed, such as temp/OblanexAudio.amr,
	            // so recorders using the same root name share one file. Otherwise createTempFile
	            // adds a random suffix.
	            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	            {
	                File path = new File(Environment.getExternalStorageDirectory().toString()+"/temp");
	                path.mkdirs();
	                audioFile = new File(Environment.getExternalStorageDirectory().toString()+"/temp/"+AudioFileRootName+RecordingFileExtension);
	            }
	            else
	            {
	                audioFile  = File.createTempFile(AudioFileRootName,RecordingFileExtension);
	            }
    		} catch (Exception e) {
    		}
    	}
    	
    	public boolean isPlaying() { return isPlaying; }
    	public boolean isRecording() { return isRecording; }
    	
    	public void playRecording() {
        	if(audioFile.exists())
        	{
	        	// A failure in setup breaks out of this block, so playing() is skipped and no
	        	// state changes.
	        	startPlaying:{
	        		player = new MediaPlayer();
	        		player.setOnCompletionListener(this);
	        		try
	        		{
	            		player.setDataSource(currentActivity.getBaseContext(),Uri.parse(audioFile.getAbsolutePath()));
	        			player.prepare();
	        			player.start();
	        			mediaStart = new Date();
	        		}
	        		catch(Throwable e)
	        		{
	        			break startPlaying;
	        		}
	        		playing();
	        	}
        	}
        }
    	
    	// support methods for update the player/recorder status and give an help to user
    	private void recording()
    	{
    		isRecording = true;
    		isPlaying = false; // just to be sure because then we are sure that the user is see correct status
    		Toast toast = Toast.makeText(currentActivity, R.string.dfi_record, Toast.LENGTH_SHORT);
    		toast.show();
    		if (Listener != null)
    			getRecLevel.run();
    	}
    	
    	/**
    	 * While recording, samples the peak amplitude every 250 ms into levels, so a 10 second
    	 * take stores about 40 values. Sampling only starts if a Listener was set before recording
    	 * began.
    	 */
    	private final Runnable getRecLevel = new Runnable() {

    		public void run() {        
		        if(isRecording)
	    		{
		        	handler.postDelayed(this, 250);
		        	int amp = recorder.getMaxAmplitude();
		        	levels.add(amp);
		        	if (Listener != null)
		        		Listener.playbackVolumeAmplitude(amp);
	    		}
	        	else
	        	{
	        		if (Listener != null)
	        			Listener.playbackVolumeAmplitude(0);
	        	}
	    			
	       }
	    };
    	
    	private void playing()
    	{
    		// Starts at -1 because the first run increments before reading, so sample 0 is sent
    		// first.
    		currentLevel=-1;
    		isRecording = false;
    		isPlaying = true; // just to be sure because then we are sure that the user is see correct status
    		Toast toast = Toast.makeText(currentActivity, R.string.dfi_playback, Toast.LENGTH_SHORT);
    		toast.show();
    		if (Listener != null)
    			getPlayLevel.run();
    	}
    	
    	/**
    	 * Replays the stored recording levels at the same 250 ms step, so index n stands for the
    	 * same moment in the recording as sample n did. Once the stored values run out, nothing
    	 * more is reported until playback stops.
    	 */
    	private final Runnable getPlayLevel = new Runnable() {

    		public void run() {        
		        if(isPlaying)
	    		{
		        	handler.postDelayed(this, 250);
		        	currentLevel++;
		        	if (Listener != null)
		        	{
		        		if (levels.size()>currentLevel)
		        			Listener.playbackVolumeAmplitude(levels.get(currentLevel));
		        	}
	    		}
	        	else
	        	{
	        		if (Listener != null)
	        			Listener.playbackVolumeAmplitude(0);
	        	}
	    			
	       }
	    };
	    
	    private void stopped()
	    {
	    	isRecording = false; // recording stopped and file was save on one position (mean we can play the result)
            isPlaying = false; // playback was stopped
            Toast toast = Toast.makeText(currentActivity, R.string.dfi_stop, Toast.LENGTH_SHORT);
            toast.show();
            
	    }
	    // stop methods with update the player/recorder status and give an help to user
    	
    	public void startRecording()
    	{
    		// A recording still running is stopped and kept before the new one overwrites the same
    		// file.
    		if(isRecording)
    			stopAndSave();
    		
    		try
    		{
    			// Drops the levels of the previous recording, so playback only ever shows the last
    			// one.
    			levels.removeAll(levels);
    		}
    		catch (Throwable e)
    		{
    			
    		}
    		
    		recorder = new MediaRecorder();
    		recorder.reset();
    		// MediaRecorder needs this order: source, output format, encoder, output file, then
    		// prepare.
    		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		// Custom settings are applied only on API level 10 and above; otherwise the outer
    		// OutputFormat and AudioEncoder defaults are used.
    		if (_settings == null || android.os.Build.VERSION.SDK_INT < 10)
    		{
    			try
    			{
		    		recorder.setOutputFormat(OutputFormat);
		    		recorder.setAudioEncoder(AudioEncoder);
	    			recorder.setOutputFile(audioFile.getAbsolutePath());
    			}
    			catch (Exception e)
    			{
    				
    			}
    		}
    		else
    			try
    			{
    				Log.e("AudioRecorder", "Applying settings starts.");
        			recorder.setOutputFormat(_settings._fileFormat.value());
        			recorder.setAudioEncoder(_settings._audioFormat.value());
        			recorder.setAudioSamplingRate(_settings._sampleRate);
        			recorder.setAudioEncodingBitRate(_settings._bitRate);
        			recorder.setOutputFile(audioFile.getAbsolutePath());
        			Log.e("AudioRecorder", "Applying settings finished.");
    			}
    			catch (Exception e)
    			{
    				try
    				{
	    				recorder.setOutputFormat(OutputFormat);
	    				recorder.setAudioEncoder(AudioEncoder);
	    				recorder.setOutputFile(audioFile.getAbsolutePath());
    				}
    				catch (Exception e2)
    				{
    					
    				}
    			}
    		// Any failure in prepare or start drops the recorder and reports a stopped state.
    		try
    		{
        		recorder.prepare();
        		recorder.start();
    		}
			catch(Throwable e)
			{
				recorder.reset();
				recorder = null;
				stopped();
				return;
			}
    		finally
    		{
    			if (recorder != null)
    			{
    				mediaStart = new Date();
    				recording();
    			}
    		}
    	}
    	/**
    	 * Stops a running recording first; only when not recording does it stop playback.
    	 */
    	public void stopAndSave()
    	{
    		if(isRecording)
    		{
    	        try
    	        {
    	        	// Taken before stop, because currentPositionAsSecond only measures while the
    	        	// recorder is still set and mediaStart is not cleared.
    	        	duration = currentPositionAsSecond();
    	    		recorder.stop();
    	        }
    	        catch(Throwable e)
    	        {
    	        	
    	        }
    	        finally 
    	        {
    	        	recorder.reset();
    	        	recorder = null;
    	        }
    	        
	            isRecording = false; // recording stopped and file was save on one position (mean we can play the result)
	            Toast toast = Toast.makeText(currentActivity, R.string.dfi_stop, Toast.LENGTH_SHORT);
	            toast.show();
	            mediaStart = null;
    		}
    		else
    			if (isPlaying)
        		{
    				if (player != null)
    				{
	    				if (player.isPlaying())
				        	try
				        	{
				        		player.stop();
				        	}
				        	catch(Throwable e)
				        	{
				        		
				        	}
	    				player.reset();
	    				player = null;
    				}
    				stopped();
    				mediaStart = null;
        		}
    		
    	}
    	@Override
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			stopped(); // playback was stopped
		}
		
		/**
		 * Whole seconds since mediaStart, truncated: 12.7 s gives 12. Returns 0 when neither
		 * recorder nor player is set, or when mediaStart is null.
		 */
		public int currentPositionAsSecond()
		{
			int i = 0;
			if (recorder != null || player != null)
			{
				try
				{
					i = (int)(new Date().getTime()-mediaStart.getTime())/1000;
				}
				catch (Throwable e)
				{
					
				}
			}
			return i;
		}
		
		public int currentRecordingDuration() { return duration; }
    }
	
	/**
	 * Defaults are 8000 Hz sample rate, 32000 bit/s bit rate, AMR container and AMR encoder.
	 */
	public static class AudioSettings {
		
		public static enum FileFormat {
	        AMR( MediaRecorder.OutputFormat.AMR_NB),
	        MP4( MediaRecorder.OutputFormat.MPEG_4);
	        
	        private int value;
	        FileFormat(int fmt) {
	        	this.value = fmt;
	        }
	        public int value() {
	        	return this.value;
	        }
	    }
		
	    public static enum AudioFormat {
	        AMR( MediaRecorder.AudioEncoder.AMR_NB),
	        AAC( MediaRecorder.AudioEncoder.AAC);
	        
	        private int value;
	        AudioFormat(int fmt) {
	        	this.value = fmt;
	        }
	        public int value() {
	        	return this.value;
	        }
	    }

		protected int _sampleRate = 8000;
		protected int _bitRate = 32000;
		protected FileFormat _fileFormat = FileFormat.AMR;
		protected AudioFormat _audioFormat = AudioFormat.AMR;
		
		public void setSampleRate(int newSampleRate) {
			_sampleRate = newSampleRate;
		}
		
		public void setBitRate(int newBitRate) {
			_bitRate = newBitRate;
		}
		
		public void setFileFormat(FileFormat newFileFormat) {
			_fileFormat = newFileFormat;
		}
		
		public void setAudioFormat(AudioFormat newAudioFormat) {
			_audioFormat = newAudioFormat;
		}
	}
	
	public int OutputFormat = MediaRecorder.OutputFormat.AMR_NB;
	public int AudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
	/**
	 * Only used for the recording file name; it does not choose the container.
	 */
	public String RecordingFileExtension = ".amr";
	private String AudioFileRootName = "OblanexAudio";
	
	private AudioMediaRecorder mediaRecorder = null;
	private static WeakReference<AudioMediaRecorder> lastMediaRecorder = new WeakReference<AudioMediaRecorder>(null);
	
    private int lastAction = kActionNone;
    private DeviceFeatureInteroperationListener listener = null;
    private Activity currentActivity = null;
    private Uri lastResult = null;
    private int videoLength = 60;
    
    /**
     * This method needs to be called from the onActivityResult method from the class that implements 
     * the interoperation. This allow to inject the result to this class before you could proceeds with 
     * your activity result method
     * @param requestCode ActivityResult request code
     * @param resultCode ActivityResult result code
     * @param data the resulting intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (D) {
    		try {
	    		Log.d(LOG, "mime:"+data.getType());
	    		Log.d(LOG, "Uri:"+data.getData());
    		} catch (Exception e) {
    			Log.e("EXC", "Stack trace follows on the next line.");
    			e.printStackTrace();
    		}
    	}
    	if (resultCode == Activity.RESULT_OK)
    	{
			// Request code 0 comes only from takePhoto, whose camera writes into _file, so the
			// result is built from that file; code 1 comes from the pick and video actions, which
			// hand the chosen item back in the result intent.
			if (requestCode==0) {
				lastResult = Uri.fromFile(_file);
			} else if (requestCode==1) {
			    lastResult = data.getData();
			}
	    	// Care about the lastResult if the file was recorded
	    	if (lastResult == null && lastAction == DeviceFeatureInteroperation.kActionTakeVideo)
	    		try {
	    			lastResult = getLastPhotoOrVideo(getActivity());
	            } catch (Exception e) {
	            	Log.e("EXC", "Stack trace follows on the next line.");
	    			e.printStackTrace();
	            }
	    	if (D) {
	    		try {
		    		Log.d(LOG, "activity result:"+lastResult);
	    		} catch (Exception e) {
	    			Log.e("EXC", "Stack trace follows on the next line.");
	    			e.printStackTrace();
	    		}
	    	}
    	}
		// Runs for every result code, cancelled ones included, so a listener must already be set
		// by one of the pick or take methods; recordAudio sets none.
		listener.deviceInteroperationFinished(lastAction);		
	}
		
	public Uri getLastResult() { return lastResult; }
	public AudioMediaRecorder audioMediaRecorder() { return mediaRecorder; }
	
	@SuppressWarnings("deprecation")
	/**
	 * Method to get the thumbnail bitmap of the last taken video
	 * @return a Bitmap of the last taken video. Should be used only in the kActionTakePhoto or kActionPickPhoto cases otherwise you will get an null object
	 */
	public Bitmap getThumbnailOfLastVideoOrPhotoOrLibraryAction() {
		// Reads the _ID of the first row of lastResult and loads its mini thumbnail from the image
		// store. Returns null when there is no result.
		Bitmap bitmap = null;
		if (lastResult!=null) {
			Cursor c = currentActivity.managedQuery(lastResult, null, null, null, null);
			if (c == null)
				return bitmap;
			int index = c.getColumnIndex(BaseColumns._ID);
			c.moveToFirst();
			String origId = c.getString(index);
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					currentActivity.getContentResolver(), Long.parseLong(origId),
					MediaStore.Images.Thumbnails.MINI_KIND, null);		
		}
		return bitmap;
	}
	/**
	 * Method to get the bitmap of the last taken picture or by choosing an photo from photo library
	 * @return a Bitmap of the last taken picture or an file choosen from image library. Should be used only in the kActionTakePhoto or kActionPickPhoto cases otherwise you will get an null object 
	 */
	public Bitmap getBitmapOfLastPhotoOrPhotoLibraryAction() {
		// Returns null when there is no result or the bitmap cannot be loaded.
		Bitmap bitmap = null;
		if (lastResult!=null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(currentActivity.getContentResolver(), lastResult);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Method to copy a SourceFile to a Temp Folder
	 * @param SourceFile         The file to copy
	 * @param FileBaseName       The file name of the copy without Extension, a random suffix will be appended
	 * @param FileExtension      The file extension for the copy, can has a dot as the first char
	 * @return the path to the target file, null if the copy fails
	 */
	public String fileCopy(File SourceFile, String FileBaseName, String FileExtension) {
		String resultFileName = null;
		// Reads at most 1024 bytes per pass into the 1025 byte buffer and stops when read returns
		// -1. Returns null on any failure.
		try {
			// Copy the temp file
			byte[] buffer = new byte[1025];
			File tempCopyFile = File.createTempFile( FileBaseName, FileExtension );
			// The copy lives in the temp folder and is removed when the VM exits.
			tempCopyFile.deleteOnExit();
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(SourceFile));	
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tempCopyFile));
			int length = 1;
			while(length > -1) {
				length = is.read(buffer, 0, 1024);
				if (length>-1)
					os.write(buffer, 0, length);
			}
			// Close streams
			is.close();
			os.close(); 
			resultFileName = tempCopyFile.getAbsolutePath();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return resultFileName;
	}
	/**
	 * Method to copy a media file from the media content provider (gallery) to a file with concrete path 
	 * @param MediaStoreUri     The uri to a media file
	 * @param FileName          The path of the file 
	 * @return                  the full path to the copy or null if fails
	 */
	public String fileCopyOfMediaStoreUri(Uri MediaStoreUri, String FileName) {
		String result = null;
		if ( (MediaStoreUri!=null) && (FileName!=null) ) {
			try {
				// Copy the temp file
				byte[] buffer = new byte[1025];
				File tempCopyFile = new File( FileName );
				// A bare file name has no parent; the resulting exception is ignored and the copy
				// goes on.
				try {
					tempCopyFile.getParentFile().mkdirs();
				} catch (Exception e) {}
				BufferedInputStream is = new BufferedInputStream(currentActivity.getContentResolver().openInputStream(MediaStoreUri));	
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tempCopyFile));
				int length = 1;
				while(length > -1) {
					length = is.read(buffer, 0, 1024);
					if (length>-1)
						os.write(buffer, 0, length);
				}
				// Close streams
				is.close();
				os.close(); 
				result = tempCopyFile.getAbsolutePath();
			} catch (Throwable e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	/**
	 * Method to copy a media file from the media content provider (gallery) to a temporary file in the android temp folder 
	 * @param MediaStoreUri     The uri to a media file
	 * @param FileBaseName      The name of the temporary file 
	 * @param FileExtension     The extension of the file, mostly  .mp4 or .jpg 
	 * @return                  the full path to the copy or null if fails
	 */
	public String fileCopyOfMediaStoreUri(Uri MediaStoreUri, String FileBaseName, String FileExtension)
	{
		String result = null;
		if ( (MediaStoreUri!=null) && (FileBaseName!=null) && (FileExtension!=null) )
		{
	        // An empty extension throws here, outside the try, instead of returning null.
	        if (! (FileExtension.substring(0, 1).equals(".")) )
	        	FileExtension = "."+FileExtension;
			// Copy the temp file
	        try
	        {
				byte[] buffer = new byte[1025];
				File tempCopyFile = File.createTempFile( FileBaseName, FileExtension );
				tempCopyFile.deleteOnExit();
				BufferedInputStream is = new BufferedInputStream(currentActivity.getContentResolver().openInputStream(MediaStoreUri));	
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tempCopyFile));
				int length = 1;
				while(length > -1) {
					length = is.read(buffer, 0, 1024);
					if (length>-1)
						os.write(buffer, 0, length);
				}
				// Close streams
				is.close();
				os.close(); 
				result = tempCopyFile.getAbsolutePath();
	        }
	        catch (Throwable e)
	        {
	        	e.printStackTrace();
	        	result = null;
	        }
		} 
		return result;
	}
	

	/**
	 * Method to pick an picture from image library
	 * @param newListener for the DeviceFeatureInteroperationListener to be informed about the result of the operation 
	 */
	public void pickPhoto(DeviceFeatureInteroperationListener newListener, Activity activity) {
		setActivity(activity);
		lastAction = kActionPickPhoto;
    	lastResult = null;
    	listener = newListener;
    	currentActivity = activity;
        try {
        	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        	intent.setType("image/*");
        	currentActivity.startActivityForResult(intent, 1);
		} catch (Throwable e) {
        	listener.deviceInteroperationError(kErrorPictureLibraryNotAvailable);			        	
		}
	}
	/**
	 * Method to pick an video from image library
	 * @param newListener for the DeviceFeatureInteroperationListener to be informed about the result of the operation 
	 */
	public void pickVideo(DeviceFeatureInteroperationListener newListener, Activity activity) {
		setActivity(activity);
		lastAction = kActionPickVideo;
    	lastResult = null;
    	listener = newListener;
    	currentActivity = activity;
        try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			currentActivity.startActivityForResult(intent, 1);
		} catch (Throwable e) {
        	listener.deviceInteroperationError(kErrorVideoLibraryNotAvailable);			        	
		}
	}
	/**
	 * Method to shot a video
	 * @param newListener for the DeviceFeatureInteroperationListener to be informed about the result of the operation 
	 */
	public void takeVideo(DeviceFeatureInteroperationListener newListener, Activity activity) {
		setActivity(activity);
		lastAction = kActionTakeVideo;
    	lastResult = null;
    	listener = newListener;
    	currentActivity = activity;
        try {
			if (currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
	        	listener.deviceInteroperationError(kErrorCameraNotAvailable);			        	
			}
			else {
				if (D) try {
					Log.d(LOG, "recording video to " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());	
				} catch (Exception e) {
					Log.e("EXC", "Stack trace follows on the next line.");
	    			e.printStackTrace();
				}
		        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
				// Limit in seconds, taken from setVideoLength, 60 by default.
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoLength);
		        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		        currentActivity.startActivityForResult(intent, 1);
			}
		} catch (Throwable e) {
        	listener.deviceInteroperationError(kErrorCameraLaunchError);			        	
		}
	}
	
	/**
	 * Method to shot a photo
	 * @param newListener for the DeviceFeatureInteroperationListener to be informed about the result of the operation 
	 */
	public void takePhoto(DeviceFeatureInteroperationListener newListener, Activity activity) {
		setActivity(activity);
		lastAction = kActionTakePhoto;
    	lastResult = null;
    	listener = newListener;
    	currentActivity = activity;
        try {
	        // The target file is created before the camera check, so it exists even when no camera
	        // is found.
	        _dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"OblanexTemp");
	        if (!_dir.exists()){
	        	_dir.mkdirs();
	        }
        	@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd_HHmmss",Locale.GERMANY);
        	_file = new File(_dir,String.format("Snap_%s.jpg", sdf.format(new Date())));
        	_file.createNewFile();
        	Uri _outputFileUri = Uri.fromFile(_file);
        	if (D)
        		Log.d(LOG, "pic path = " + _outputFileUri.getEncodedPath());
        	
			if (currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
	        	listener.deviceInteroperationError(kErrorCameraNotAvailable);			        	
			}
			else {
		        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, _outputFileUri);						
		        currentActivity.startActivityForResult(intent, 0);
			}
		} catch (Throwable e) {
        	listener.deviceInteroperationError(kErrorCameraLaunchError);			        	
		}
	}
	
	/**
	 * Method to start record audio to file system
	 * @return the AudioMediaRecorder Object
	 */
	public AudioMediaRecorder recordAudio(Activity activity) {
		// Only records settings and builds the recorder; recording starts with startRecording.
		lastAction = DeviceFeatureInteroperation.kActionPickVideo;
    	lastResult = null;
    	currentActivity = activity;
    	if (_audioRecordingParameters == null)
    		mediaRecorder = new AudioMediaRecorder(currentActivity);
    	else
    		mediaRecorder = new AudioMediaRecorder(currentActivity, _audioRecordingParameters);
    	lastMediaRecorder = new WeakReference<AudioMediaRecorder>(mediaRecorder);
    	return mediaRecorder;
	}
	
	@SuppressWarnings("deprecation")
	public static String getRealPathFromURI(Context c, Uri contentUri) {
	  // loadInBackground runs the query on the calling thread. A uri with no row makes moveToFirst
	  // fail and getString throw.
	  String[] proj = { MediaStore.Images.Media.DATA };
	  CursorLoader loader = new CursorLoader(c, contentUri, proj, null, null, null);
	  Cursor cursor = loader.loadInBackground();
	  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	  cursor.moveToFirst();
	  return cursor.getString(column_index);
	}

	/**
	 * Newest video by DATE_ADDED. An empty store makes getString throw; the caller catches it.
	 */
	private Uri getLastPhotoOrVideo(Context context) {
	   String filePath = "";
	   String[] columns = { Video.Media.DATA, Video.Media.DATE_ADDED };
	   ContentResolver cr = context.getContentResolver();
	   @SuppressWarnings("deprecation")
	   Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, Video.Media.DATE_ADDED + " DESC");
	   int columnIndex = cursor.getColumnIndexOrThrow(Video.Media.DATA);
	   cursor.moveToFirst();
	   filePath = cursor.getString(columnIndex);
	   cursor.close();
	   return Uri.fromFile(new File(filePath));
	}
	
	// WeakReference to last known activity.
	private WeakReference<Activity> mLastKnownActivity = null;
	
	public void setActivity(Activity activity) {
		mLastKnownActivity = new WeakReference<Activity>(activity);
	}
	
	/**
	 * Returns null when setActivity was never called or the activity has been collected.
	 */
	public Activity getActivity() {
		Activity activity = null;
		try {
			activity = mLastKnownActivity.get();
		} catch (Exception e) {}
		return activity;
	}
	
	public void setAudioRecordingParameters(AudioSettings newAudioRecordingParameters) {
		_audioRecordingParameters = newAudioRecordingParameters; 
	}
	
	public AudioSettings AudioRecordingParameters() {
		return _audioRecordingParameters;
	}
}
