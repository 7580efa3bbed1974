/*
 * Sends one GET, POST or DELETE request with the Apache DefaultHttpClient and stores the response
 * body bytes as Result. The URL comes from the constructor, or else from its own Result or the
 * previous runnable's Result. Headers, Basic credentials and a POST body must be set before run,
 * which reads them while building the request. Each failure breaks out of the single-pass loop
 * with Success false.
 */
package libs.oblanex.ChainRunnables;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class CRHttpConnection extends ChainRunnable {
	/**
	 * Holds one of the kMethodType constants; any other value leaves the request null, and the run
	 * fails.
	 */
	private int Method = 0;
	private String Url; 
	/**
	 * Parallel to headerValues: index i of both arrays forms one header.
	 */
	private String[] headerNames = new String[0];
	private String[] headerValues = new String[0];
	private HttpEntity theEntity = null;
	public String Username = null;
	public String Password = null;
	
	public static final int kMethodTypeGet = 0;
	public static final int kMethodTypePost = 1;
	public static final int kMethodTypeDelete = 2;
	
	public CRHttpConnection(int MethodType) {
		Method = MethodType;
		Url = null;
	}
	public CRHttpConnection(int MethodType, String url) {
		Method = MethodType;
		Url = url;
	}
	
	@Override
	public void run() {
		this.Success= false;
		// The resolved URL is stored in the field, so a later run reuses it.
		if(Url == null) {
			try {
				// The previous result is read when own Result is null or this cast throws.
				Url = (String) Result;
				if(Url == null) Url = (String) PreviousRunnable.Result;
			} catch(Throwable T) {
				try {
					Url = (String) PreviousRunnable.Result;
				} catch(Throwable T2) { }
			} 
		}
		do {
			if(Url == null) break;
			DefaultHttpClient client = null;
			HttpRequestBase method = null; 
			try {
				client = new DefaultHttpClient();
				switch(Method) {
				case kMethodTypeGet:
					method = new HttpGet(Url);
					break;
				case kMethodTypePost:
					method = new HttpPost(Url);
					if(theEntity != null) {
						((HttpPost)method).setEntity(theEntity);
					}
					break;
				case kMethodTypeDelete: 
					method = new HttpDelete(Url);
					break;
				}
			} catch(Throwable T) { 
				T.printStackTrace();
				break; 
			}
			if(method == null) break;
			// Basic authentication is added only when both credentials are set; if building that
			// header fails, the request goes out without it.
			if(Username != null && Password != null) {
				try {
					org.apache.http.auth.UsernamePasswordCredentials creds =
						new org.apache.http.auth.UsernamePasswordCredentials(Username,Password);
					try {
						method.addHeader( BasicScheme.authenticate(creds, "UTF-8", false) );
					} catch (Throwable T) { } 
				} catch(Throwable T) { } 
			}
			try {
				for(int i = 0; i < headerNames.length; i++) {
					method.addHeader(headerNames[i], headerValues[i]);
				}
				// The status code is not checked, so any response body, including one from an
				// error status, ends with Success true.
				HttpResponse resp = client.execute(method);
				HttpEntity respEnt = resp.getEntity();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				try {
					// A failed body copy ends the run without Success.
					respEnt.writeTo(baos);
				} catch(Throwable T) { T.printStackTrace(); break; }
				this.Result = baos.toByteArray();
				this.Success = true;
				
			} catch(Throwable T) { ; T.printStackTrace(); break; }
		} while(false); 
		// End do { .. } while(false);
		super.run();

	}
	
	public void SetEntity(HttpEntity Attachment) {
		// The entity is stored only for POST; for GET or DELETE the call has no effect.
		if(Method == kMethodTypePost) {
			theEntity  = Attachment;
		}
	}
	
	public void AddHeader(String Name, String Value) {
		// A null name or value is ignored, which keeps both arrays the same length.
		if(Name != null && Value != null) {
			String[] newNames = copyArrayAndAdd(headerNames, Name);
			String[] newValues = copyArrayAndAdd(headerValues, Value);
			headerNames = newNames;
			headerValues = newValues;
		}
	}
	
	/**
	 * Just a helper to expand the containing string arrays.
	 * @param Input
	 * @param AddString
	 * @return
	 */
	private String[] copyArrayAndAdd(String[] Input, String AddString) {
		// Example: an input of length 2 yields length 3, with AddString at index 2.
		String[] cDst = new String[Input.length + 1];
		for(int i = 0; i < Input.length; i++) {
			cDst[i] = Input[i];
		}
		cDst[Input.length] = AddString;
		return cDst;
	}

	public org.apache.http.entity.mime.MultipartEntity MultipartEntity() {
		// An existing MultipartEntity is reused, so parts can be added across calls; any other
		// entity is replaced.
		if(theEntity == null || theEntity.getClass() != org.apache.http.entity.mime.MultipartEntity.class) {
			theEntity = new org.apache.http.entity.mime.MultipartEntity(
					org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		}
		return (org.apache.http.entity.mime.MultipartEntity) theEntity;
	}
	public org.apache.http.entity.StringEntity StringEntity(String EntityBody) {
		// An existing StringEntity is returned unchanged, and EntityBody is ignored.
		if(theEntity == null || theEntity.getClass() != org.apache.http.entity.StringEntity.class) {
			try {
				theEntity = new org.apache.http.entity.StringEntity(EntityBody);
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return (org.apache.http.entity.StringEntity) theEntity;
	}
	
}
