package libs.oblanex.Helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Quickstart: Go to any Activity that you start the app from and change the onCreate() method like this<br>
 * <code>public void onCreate(Bundle savedInstanceState) {<br>
 * 	super.onCreate(savedInstanceState);<br>
 * 	UnhandledExceptionHandler.SetupHandler(this, "/sdcard/yourAppName", "yourServerAddress.php");<br>
 * 	[the rest of your onCreate]<br>
 * }</code><br>
 * <br>
 * Reports are saved as files in the local folder (if given) and posted to the URL (if given)
 * as form fields named "filename" and "stacktrace".
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
	
    /**
     * The code level of the app. This is the <b>versionCode</b> attribute in the androidmanifest.xml for your project.
     *
     * <b>This static property is set when constructing the handler with a Context.</b>
     */
    public static int CodeLevel = 0;
    /**
     * If this is set to true, a message is logged before a report is handled.
     */
    public static boolean Verbose = false;
    /**
     * If this is set to true, reports are saved to the local folder and/or uploaded to the URL given during setup.
     */
    public static boolean uploadOrSaveReports = true;
    /**
     * If reports are neither saved nor uploaded and this is set to true, the default handler is not called,
     * so the activity is not quit.
     */
    public static boolean preventQuit = false;

    /**
     * Default handler to Thread.getDefaultUncaughtExceptionHandler()
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    
    /**
     * Creates a handler and sets it as the default uncaught exception handler.
     * 
     * @param C The context (activity) to use for detecting the getPackageManager().getPackageInfo() version code
     * @param SaveFoldernameOrNull Folder to save reports in. Set to null if reports are not to be saved.
     * @param urlOrNull The URL to the handling script. Set to null if no online uploading of crash-reports is to be made.
     */
    public static void SetupHandler(Context C, String SaveFoldernameOrNull, String urlOrNull) {
        // The constructor captures the current default handler before this one replaces it, so
        // that handler still runs after a report.
        UnhandledExceptionHandler theHandler = new UnhandledExceptionHandler(C, SaveFoldernameOrNull, urlOrNull);
        Thread.setDefaultUncaughtExceptionHandler(theHandler);
    }

    /**
     * Sets up the ExceptionHandler to use android.content.Context to get the androidmanifest.xml versionCode in order to
     * set the UnhandledExceptionHandler.CodeLevel variable.
     * 
     * @param C An activity (probably you main activtiy) to use for extracting the versionCode for your application
     */
    public UnhandledExceptionHandler(Context C, String SaveFoldernameOrNull, String urlOrNull) {
        try {
            PackageInfo pinfo = C.getPackageManager().getPackageInfo(C.getPackageName(), 0);
            CodeLevel = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -99 marks that the version code lookup failed.
            CodeLevel = -99;
            e.printStackTrace();
        }
        
        localPath = SaveFoldernameOrNull;
        url = urlOrNull;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * CodeLevel variable is not set.
     * 
     * @param SaveFoldername Set this to null if not saving of runlogs is needed
     * @param _url Set this to null if not uploading of logs to the web is needed
     */
    public UnhandledExceptionHandler(String SaveFoldername, String _url) {
        // CodeLevel is left as it was, which is 0 unless something set it earlier.
        localPath = SaveFoldername;
        url = _url;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    private String localPath;
    /**
     * null if not used
     */
    private String url;

    public void uncaughtException(Thread t, Throwable e) {
        // With reports off, the exception goes straight to the previous handler. If preventQuit is
        // true, it is swallowed and only the failing thread ends.
        if (uploadOrSaveReports == false) {
            if (preventQuit == false) {
                defaultUEH.uncaughtException(t, e);
            }
        } else {
            if (Verbose) Log.e("Uncaught Exception", "sending stack trace");

            // The name is "crsh" plus the epoch milliseconds, and it later gets ".stacktrace"
            // appended.
            String timestamp = "crsh" + new Date().getTime();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            try {
                // This loads Build.VERSION inside a try, and any failure is ignored. The RELEASE
                // read below has its own fallback.
                new Build.VERSION();
            } catch (Throwable exc) {
            }
            String stacktrace = "UEH-OblanexLibs Report\n";
            stacktrace += "Application Code-Level: " + CodeLevel + "\n";
            stacktrace += "Model: " + Build.MODEL + "\n";
            stacktrace += "Brand: " + Build.BRAND + "\n";
            stacktrace += "Device: " + Build.DEVICE + "\n";
            try {
                stacktrace += "Version: " + Build.VERSION.RELEASE + "\n";
            } catch (Throwable f) {
                stacktrace += "Version: Caught Exception while getting system Version\n";
            }
            stacktrace += "Product: " + Build.PRODUCT + "\n";
            stacktrace += "Manufacturer: " + Build.MANUFACTURER + "\n";
            stacktrace += "Build-Tags: " + Build.TAGS + "\n";
            stacktrace += "Build-Type: " + Build.TYPE + "\n";
            // The stack trace goes after the device header lines.
            stacktrace += result.toString();
            printWriter.close();
            String filename = timestamp + ".stacktrace";

            if (localPath != null) {
                try {
                    File saveFolder = new File(localPath);
                    // A mkdirs failure is ignored; writeToFile then prints its own error.
                    saveFolder.mkdirs();
                } catch (Throwable f) {
                }
                writeToFile(stacktrace, filename);
                // This is logged even when the write failed.
                Log.e("UnhandledExceptionHandler", "saved to file");
            }

            if (url != null) {
                // The post runs on its own thread, and this waits up to 5 s for that thread to
                // finish the upload attempt.
                sendToServer(stacktrace, filename);
                Log.e("UnhandledExceptionHandler", "uploaded");
            }

            // After saving and/or uploading, the previous handler always runs.
            defaultUEH.uncaughtException(t, e);
        }
    }

    /**
     * Write errors are printed and not rethrown, so the handler goes on to upload and to the
     * previous handler.
     */
    private void writeToFile(String stacktrace, String filename) {
        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(
                    localPath + "/" + filename));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToServer(String stacktrace, String filename) {
    	Runnable r = new UploadCrashReport(url, filename, stacktrace);
    	Thread t = new Thread(r);
    	t.start();
    	try {
    		t.join(5000);
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    	}
    }
    
    private static class UploadCrashReport implements Runnable {
    	private String Address;
    	private String Filename;
    	private String Report;
    	public UploadCrashReport(String address, String filename, String report) {
    		Address = address;
    		Filename = filename;
    		Report = report;
    	}
    	
    	/**
    	 * This posts a UTF-8 form with "filename" and "stacktrace" fields. The response is ignored
    	 * and any failure is only logged.
    	 */
    	public void run() {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Address);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("filename", Filename));
            nvps.add(new BasicNameValuePair("stacktrace", Report));
            try {
        		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                httpClient.execute(httpPost);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("CrashReporter", "not uploaded");
            }
    	}    	
    }
    
}
