/*
 * Action that collects the values of a form and sends them. Non-empty text inputs are gathered,
 * along with at most one recorded media file. If the href starts with "mailto:", they go into an
 * email chooser; otherwise they are posted as a multipart HTTP request on a background thread.
 * Problems found while checking the inputs are reported through FailReason rather than thrown, and
 * every exception is swallowed. After an upload, the media file is deleted by a step in the
 * connection chain.
 */
package libs.oblanex.Controllers.XmlInitViewControllerActions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.Charset;

import libs.oblanex.ChainRunnables.CRHttpConnection;
import libs.oblanex.ChainRunnables.CRShowToast;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.XmlInitViewController;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.R;
import libs.oblanex.Views.XmlLayoutMediaButton;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class Action_XmlInitViewController_Send implements XmlInitViewController.XmlInitViewControllerAction {

	/**
	 * When true, run logs each input's name, text and optional flag, as well as caught exceptions.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Null means no problem was detected. It holds a message when the href is empty, when a
	 * mandatory input is empty, or when a required attachment is missing.
	 */
	public String FailReason = null;
	
	private static final String TAG = "Action_Sender";
	
	/**
	 * Must be set through SetActionParameters before run. Run reads the href, both association
	 * lists and the view controller from it.
	 */
	XmlInitViewController.XmlInitViewControllerActionParameters Parameters = null;
	
	@Override
	public void SetActionParameters(XmlInitViewController.XmlInitViewControllerActionParameters Params) {
		Parameters = Params;
	}
		
	
	/**
	 * Sends the data to an URL or emails it.
	 */
	@Override
	public void run(){
				
		try{
		
			// create a runnable which queries mediumData and removes it from storage.
			CR_RemoveMediumFile	removeMedium	= null;
			
			// find out if default is mailTo:MailAddress
			boolean		isEmail = false;
			String		test	= Parameters.HrefAssoc.Href;
			
			String		emailBody = "";
			String		emailAttachment = null;
			String		emailAttachmentMimeType = null;
			String		emailAddress = null;

			if (test.indexOf("mailto:") == 0 && test.length() > 7){
				isEmail = true;
				emailAddress = test.substring(7);
			}
			

			this.FailReason = "Es ist keine Adresse angegeben, an die die Daten gesendet werden sollen.";

			if (Parameters.HrefAssoc.Href.length() > 0){
				this.FailReason = null;
			}
			
			
			// set up an HTTPConnection
			// this connection will perform the adding of the inputAssociations.
			// this is quite easy to do with the multipartEntity given by the connection.

			CRHttpConnection conn		=	null;
			MultipartEntity	postBody	=	null;
			
			// The connection and its multipart body exist only for the HTTP branch; the email
			// branch builds emailBody and the attachment fields instead.
			if (!isEmail){
				conn				= new CRHttpConnection(CRHttpConnection.kMethodTypePost, WXmlAppInitInfo.ResolveAddress(Parameters.HrefAssoc.Href));
				postBody			= conn.MultipartEntity();
			}
			
			
			
			// process all input Associations
			try{
				// Inputs are checked in order. The first mandatory input with empty text sets a
				// localized FailReason and ends run, so nothing is sent.
				for (XmlInitViewController.InputAssoc iassoc : Parameters.AllInputAssociations){
					
					// get item name
					// find out item value
					View v = iassoc.View;
					String text = "";
					// A view that is not an EditText makes the cast throw and counts as empty
					// text, so a mandatory one of these always fails the check.
					try{
						text = ((EditText)v).getText().toString();
					}catch(Throwable e){}
					
					if (Action_XmlInitViewController_Send.DEBUG)
						Log.e(TAG, "name:"+iassoc.Name+"/text:"+text+"/optional:"+(iassoc.Optional ? "Y" : "N"));
					
					// mandatory and empty text?
					if (text.length() == 0 && iassoc.Optional == false){
						this.FailReason = Parameters.ViewController.Activity().getResources().getString(R.string.mandatory_input_missing);
						return;
					}
					
					// not empty?
					if (text.length() > 0){
						if (!isEmail){
							postBody.addPart(iassoc.Name, new StringBody(text, Charset.forName("UTF-8")));
						}
						else{
							// Each non-empty value adds one line, e.g. name "city" with text
							// "Bonn" appends "city: Bonn\n".
							emailBody += iassoc.Name+": "+text+"\n";
						}
					}
				}
			}catch(Throwable e){
				// on any error stop processing the input associations
				if (Action_XmlInitViewController_Send.DEBUG){
					Log.e(TAG, "EXC while reading InputAssoc");
					e.printStackTrace();
				}
			}
			
			
			
			// Becomes false as soon as any media button is non-optional, even if a different
			// button supplies the file.
			boolean	attachmentIsOptional = true;
			boolean attached = false;
			
			// process all hrefAssociations
			// get the attached files
			
			try{
				for (XmlInitViewController.HrefAssoc hassoc : Parameters.AllHrefAssociations){
					
					// Controls that are not XmlLayoutMediaButton make the cast throw, and the
					// catch below skips them.
					try{
						// is it a media button?
						XmlLayoutMediaButton xlmb = (XmlLayoutMediaButton)hassoc.Control;
						
						// absolutely mandatory attachment button?
						if (attachmentIsOptional && xlmb.Optional == false)
							attachmentIsOptional = false;
						
						// no medium data => no processing
						if (hassoc.MediumData() == null){
							// A button without recorded media is skipped, but it has already
							// counted toward the mandatory-attachment check.
							continue;
						}

						// set up values
						String	mime			= "image/jpeg";
						// Any action other than "audio" or "video" is treated as a JPEG image.
						String	ext				= ".jpg";
						if ("audio".equals(xlmb.Action)){
							mime = "audio/amr";
							ext = ".amr";
						}else if ("video".equals(xlmb.Action)){
							mime = "video/mp4";
							ext = ".mp4";
						}else if ("image".equals(xlmb.Action)){
							mime = "image/jpeg";
							ext = ".jpg";
						}

						// add extension to name
						String		filename		= hassoc.Name+ext;
						
						// add the file
						removeMedium = new CR_RemoveMediumFile(hassoc.MediumData());
						
						// only the first medium is attached
						if (!isEmail){
							// The part name is the association name plus the extension, e.g.
							// "photo.jpg". The break means only the first medium with data is
							// attached.
							FileBody	fbody			= new FileBody(new File(hassoc.MediumData()), filename, mime, "ASCII");
							postBody.addPart(filename, fbody);
							
							attached = true;
							break;
						}else{
							// The file is renamed on disk by appending the extension, and that new
							// path becomes the attachment, e.g. "/x/m1" becomes "/x/m1.amr" for
							// audio.
							File oldFile		= new File(hassoc.MediumData());
							File newFile		= new File(hassoc.MediumData()+ext);
							oldFile.renameTo(newFile);
							emailAttachment = hassoc.MediumData()+ext;
							emailAttachmentMimeType = mime;
							
							attached = true;
							break;
						}
					}catch (Throwable e){
						// on any error process the next hassoc
					}
				}
				
				// eventually checking attachment
				if (attached == false && attachmentIsOptional == false){
					// This fails only when nothing was attached and at least one media button is
					// mandatory.
					FailReason = "Es wird eine Datei zum Hochladen ben\u00f6tigt.";
					return;
				}
			}catch(Throwable e){
				// processing errors skip the attachment check
			}
			
			if (Action_XmlInitViewController_Send.DEBUG)
				Log.e(TAG, "sending data");
			
			// The German fallback is used when the resource lookup throws.
			String		s = "Datei\u00fcbertragung beendet.";
			try{
				s = Parameters.ViewController.Activity().getResources().getString(R.string.transmission_end);
			}catch(Throwable e){}
			
			if (!isEmail){
				CRShowToast	showToast			=	new CRShowToast(s);
				conn.addNextRunnable(showToast);
				// The delete step is registered both as the connection's fail runnable and as a
				// next runnable after the toast.
				if (removeMedium != null){
					conn.setFailRunnable(removeMedium);
					conn.addNextRunnable(removeMedium);
				}
				// Run returns without waiting for the request, so FailReason never reflects a
				// network failure.
				new Thread(conn).start();
			}else{
				// The subject is fixed, and an empty body is replaced by a single newline.
				sendMailWithAttachment(emailAddress, "Email von Android", 
						emailBody.length() == 0 ? "\n" : emailBody, 
						emailAttachment, emailAttachmentMimeType,
						Parameters.ViewController.Activity());
			}
		}catch(Throwable e){
			// ooops
			if (DEBUG){
				Log.e(TAG, "EXC");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent and shows a chooser titled "Email:". Null arguments are simply
	 * left out. If both filePath and mimeType are null, the type falls back to "application/text";
	 * a filePath with a null mimeType leaves the type unset.
	 */
	public static void sendMailWithAttachment(String EmailAddress,
			String Subject, String Body, String filePath, String mimeType,
			Activity StartFromActivity) {
		Intent emailIntent = null;
		try {
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		} catch (Throwable e) {
		}
		if (emailIntent != null) {
			// set fallback if no parameter was given
			if (filePath == null && mimeType == null) {
				mimeType = "application/text";
			}
			if (mimeType != null) {
				emailIntent.setType(mimeType);
			}
			if (EmailAddress != null) {
				emailIntent
						.putExtra(
								android.content.Intent.EXTRA_EMAIL,
								new String[] { EmailAddress });
			}
			if (Subject != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						Subject);
			}
			if (Body != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
			}
			if (filePath != null) {
				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + filePath));
			}

			StartFromActivity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
	}

	/**
	 * Chain step that deletes the medium file. It reports Success as true even when the delete
	 * fails or throws, then continues the chain through super.run.
	 */
	private class CR_RemoveMediumFile extends ChainRunnable{

		private String	removeFileFromPath = null;
		
		public CR_RemoveMediumFile(String filePath){
			removeFileFromPath = filePath;
		}
		
		@Override
		public void run(){
			Success = false;
			try{
				File f = new File(removeFileFromPath);
				f.delete();
			}catch(Throwable e){
				// who cares
			}
			Success = true;
			super.run();
		}
		
	}
	
}
