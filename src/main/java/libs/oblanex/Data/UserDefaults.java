/*
 * Persists a key-value store as an XML element tree. The constructor reads the cached file through
 * CRReadCache chained to CRXmlParser, or else builds a "userdefaults" root with a "generated"
 * child holding the creation time in milliseconds. Getters and setters look up a child element by
 * key and append one if it is missing; int keys become "k" plus the number. Each setter calls
 * saveRunnable.invoke, which waits 500 ms on a Handler and then queues CR_SaveUserDefaults on the
 * shared ThreadController to encode the tree and write it through CRWriteCache.
 */
package libs.oblanex.Data;

import android.content.Context;
import android.os.Handler;

import java.security.MessageDigest;
import java.util.Date;

import libs.oblanex.ChainRunnables.CRReadCache;
import libs.oblanex.ChainRunnables.CRWriteCache;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ThreadController;
import libs.oblanex.Parsers.ParserElement;

/**
 * Manages user defaults
 *
 */
public class UserDefaults 
{

	/**
	 * The no-argument accessor returns null until the Context overload has created the instance.
	 */
	private static UserDefaults __shared = null;
	
	public static UserDefaults sharedUserDefaults()
	{
		return __shared;
	}	
	public static UserDefaults sharedUserDefaults(Context context)
	{
		if (__shared == null)
		{
			__shared = new UserDefaults(context);
		}
		return __shared;
	}

	protected String UrlForFile;
	/**
	 * One-shot storage URL override: the next constructor uses it and resets it to null, so only
	 * that instance is affected.
	 */
	public static String urlForFile = null;
	private final Context Ctx;
	
	private ParserElement  rootElement = null;
	private CR_SaveUserDefaults saveRunnable = null;

	public UserDefaults(Context context)
	{
		// Storing the application context keeps the static instance from holding on to the
		// caller's context.
		this.Ctx = context.getApplicationContext();		
		
		if (UserDefaults.urlForFile == null)
		{
			this.UrlForFile = "private://UserDefaults";			
		}
		else
		{
			this.UrlForFile = UserDefaults.urlForFile;
			UserDefaults.urlForFile = null;
		}
		
		CRReadCache  rld = new CRReadCache(Ctx, this.UrlForFile, true);
		CRXmlParser  xml = new CRXmlParser();		
		rld.addNextRunnable(xml);
		// Runs on the constructing thread, so loading finishes before the constructor returns.
		rld.run();		
		if (xml.Success())
		{
			this.rootElement = (ParserElement) xml.Result();
		}
		
		// Also covers a read or parse that produced no tree.
		if (rootElement == null)
		{			
			this.rootElement = new ParserElement();
			this.rootElement.setName("userdefaults");
			
			// set time created element
			Date d = new Date();
			ParserElement gen = new ParserElement();
			gen.setName("generated");
			gen.setText("" + d.getTime());
			this.rootElement.setChild(gen);			
		}
		
		// The constructor of CR_SaveUserDefaults queues one save at once, and its Handler needs a
		// Looper on the constructing thread.
		saveRunnable = new CR_SaveUserDefaults(rootElement, Ctx);
	}
	
	/**
	 * Unknown keys get a new empty element after the last child, so even a getter adds an element,
	 * which the next save writes out.
	 */
	private ParserElement __getParserElement(String Name)
	{
		ParserElement e = null;
		try
		{
			e = rootElement.childNamed(Name);
		}
		catch (Throwable t)
		{
		
		}
		
		if (e == null)
		{
			e = new ParserElement();
			e.setName(Name);
			rootElement.lastChild().setSibling(e);
		}
		
		return e;
	}

	
	/**
	 * Set value for key
	 */
	public void SetValueForKey(int Value, int Key)
	{
		// SetValueForKey(7, 5) writes the text "7" into element "k5", apart from any element named
		// with a string key.
		this.__getParserElement("k" + Key).setText("" + Value);
		saveRunnable.invoke();
	}
	/**
	 * Set value for key
	 */
	public void SetValueForKey(String Value, int Key)
	{
		if (Value == null)
		{
			// A null value is stored as empty text.
			Value = "";
		}
		this.__getParserElement("k" + Key).setText(Value);
		saveRunnable.invoke();
	}


	/**
	 * Set value for key
	 */
	public void SetValueForKey(int Value, String Key)
	{
		if (Key == null)
		{
			// All null keys share this single fallback element.
			Key = "UserDefaultsNoKeyProvided";
		}
		this.__getParserElement(Key).setText("" + Value);
		saveRunnable.invoke();
	}
	/**
	 * Set value for key
	 */
	public void SetValueForKey(String Value, String Key)
	{
		if (Value == null)
		{
			Value = "";
		}
		if (Key == null)
		{
			Key = "UserDefaultsNoKeyProvided";
		}
		this.__getParserElement(Key).setText(Value);
		saveRunnable.invoke();
	}
	
	/**
	 * get string value for key
	 */
	public String StringValueForKey(String Key)
	{
		if (Key == null)
		{
			Key = "UserDefaultsNoKeyProvided";
		}
		return this.__getParserElement(Key).text();
	}
	/**
	 * get int value for key
	 */
	public int IntValueForKey(String Key)
	{
		int i = 0;
		if (Key == null)
		{
			Key = "UserDefaultsNoKeyProvided";
		}
		try
		{
			// A parse failure, such as the empty text of a new key, is swallowed and gives 0.
			i = Integer.parseInt(this.__getParserElement(Key).text());
		}
		catch (Throwable t)
		{
			
		}
		return i;
	}	
	
	/**
	 * get string value for key
	 */
	public String StringValueForKey(int Key)
	{
		return this.__getParserElement("k" + Key).text();
	}
	/**
	 * get int value for key
	 */
	public int IntValueForKey(int Key)
	{
		int i = 0;
		try
		{
			i = Integer.parseInt(this.__getParserElement("k" + Key).text());
		}
		catch (Throwable t)
		{
			
		}
		return i;
	}
	
	/**
	 * writes the user defaults to the cache on the calling thread
	 */
	public void Synchronize()
	{
		// Writes immediately on the caller's thread and does not cancel a save that invoke has
		// already scheduled.
		this.saveRunnable.run();
	}
	
	
	public static MessageDigest digest = null;
	/**
	 * Returns the lowercase hex MD5 of the input's default-charset bytes, or null if hashing
	 * throws; the digest is created lazily and shared statically.
	 */
	public static String md5(String in)
	{
	    String out = null;
	    
	    if (UserDefaults.digest == null)
	    {
	      try
	      {
	    	  UserDefaults.digest = java.security.MessageDigest.getInstance("MD5");
	      }
	      catch(Exception exc)
	      {
	      	
	      }
	    }
	    
	    try
	    {
	        digest.reset();
	        digest.update(in.getBytes());
	        byte[] a = digest.digest();
	        int len = a.length;
	        // Two hex characters per byte, so 16 digest bytes give 32 characters.
	        StringBuilder sb = new StringBuilder(len << 1);
	        for (int i = 0; i < len; i++)
	        {
	            // The masks remove sign extension: byte 0xff (-1) gives a high nibble of 15 and a
	            // low nibble of 15, written as "ff".
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        return sb.toString();
	    }
	    catch (Throwable t)
	    {
	    	try
		    {
	    	  t.printStackTrace();
		    }
		    catch (Exception exc)
		    {
		    	
		    }
	    }	    
	    return out;
	}
	
	private class CR_SaveUserDefaults extends ChainRunnable
	{
		private final ParserElement PE;
		private final Context Ctx_;
		/**
		 * new Handler() binds to the Looper of the thread that constructs this object.
		 */
		private final Handler H = new Handler();
		private final Runnable InvokeRunnable = new Runnable()
		{
			public void run()
			{
				ThreadController.SharedThreadController().AddRunnableHighPriority(CR_SaveUserDefaults.this);
			}
		};
		
		public CR_SaveUserDefaults(ParserElement RootElement, Context C)
		{
			// This is the same tree that the setters change, so each save writes the latest
			// values.
			PE = RootElement;
			Ctx_ = C;
			ThreadController.SharedThreadController().AddRunnableHighPriority(this);
		}
		
		@Override
		public void run() 
		{
			CRWriteCache wr = new CRWriteCache(Ctx_, UserDefaults.this.UrlForFile, true);
			this.Success = true;
			// Success is set before the write, and super.run then continues the chain.
			wr.Result = this.PE.encodeXML("", 0);
			wr.run();
			super.run();
		}
		public void invoke()
		{
			// Each call restarts the 500 ms timer, so ten setters within 500 ms lead to one queued
			// save.
			H.removeCallbacks(this.InvokeRunnable);
			H.postDelayed(this.InvokeRunnable, 500);
		}
		
	}	

}
