/*
 * Loads an XML tree through a DataBundle, keeps its root element and saves it back.
 * LoadTreeForName registers the listener under the name and asks the bundle to download it. The
 * download callback then parses the bytes, installs the root through InitWithTreePart and notifies
 * that listener. SaveTree holds back writes on the bundle's Async queue so that repeated calls end
 * in one save.
 */
package com.oblanex.XmlTree;

import android.util.Log;

import java.util.ArrayList;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.ParserElement;


public class TreeControllerBaseImpl implements TreeControllerInterface, DataBundle.DownloadListener
{
	protected final static String TreeControllerBaseImplTag = "TreeControllerBaseImpl";
	
	/**
	 * Each entry is a two-slot array, either {listener, url} or {controller, element}. Lookups
	 * cast both slots and skip any entry whose cast fails, which keeps the two kinds apart.
	 */
	protected ArrayList<Object[]> _objectAssociations = new ArrayList<Object[]>();
	protected DataBundle _dataBundle = null;
	protected String _treeName = null;
	protected ParserElement _rootElement = null;
	
	public TreeControllerBaseImpl()
	{
		super();
	}
	
	public ParserElement TreeRootElement()
	{
		return _rootElement;
	}
	
	public TreeControllerInterface InitWithDataBundle(DataBundle db)
	{
		_dataBundle = db;
		return this;
	}
	
	public TreeControllerInterface InitWithTreePart(
			ParserElement treePart)
	{
		_rootElement = treePart;
		return this;
	}
	
	public void LoadTreeForName(String nameOrUrl, TreeControllerListener Listener)
	{
		// Without a data bundle, nothing is requested and the listener is never called.
		if (_dataBundle != null)
		{
			_treeName = nameOrUrl;
			StoreDownloadAssociation(_treeName, Listener);
			_dataBundle.DownloadBundleFileFromUrl(_treeName, this);
		}
	}
	
	public String CurrentTreeName()
	{
		return _treeName;
	}
	
	public void SaveTree()
	{
		if (_rootElement != null && _dataBundle != null)
		{
			// Removing any queued save before reposting turns a burst of calls into one write.
			// That write runs after the 250 delay and saves whatever the tree holds at that point.
			_dataBundle.Async().removeCallbacks(_encodeAndSave);
			_dataBundle.Async().postDelayed(_encodeAndSave, 250);
		}
	}
	
	protected Runnable _encodeAndSave = new Runnable(){
		
		@Override
		public void run()
		{
			try
			{
				if (_rootElement != null)
				{
					if (_dataBundle != null)
					{
						_dataBundle.Async().removeCallbacks(this);
						// Saves under _treeName, which stays null unless LoadTreeForName set it.
						String s = _rootElement.encodeXML("",0);
						_dataBundle.SetContentsOfBundleFile(_treeName,s);
					}
				}
			}
			catch (Throwable t)
			{
				Log.e(TreeControllerBaseImplTag, "_encodeAndSave Exception");
				t.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * Called when a download has finished
	 * 
	 * @param url
	 * @param data
	 */
	@Override
	public void DownloadCompletedForUrl_Threaded(String url, byte[] data)
	{
		try
		{
			// Null or empty data leaves the current tree in place but still notifies the listener.
			// A parse exception is swallowed before DownloadFinished runs, so the listener then
			// hears nothing. The bytes are decoded with the platform's default charset.
			if (data != null && data.length > 0)
			{
				Parser p = new Parser();
				
				p.setInputString(new String(data));
				
				InitWithTreePart(p.rootParserElement);
			}
			
			DownloadFinished(url);
		}
		catch (Throwable e)
		{}
	}
	
	protected void StoreControllerAssociation(ParserElement pe, TreeControllerInterface controller)
	{
		Object[] arr = new Object[]{controller, pe};
		_objectAssociations.add(arr);
	}
	
	protected TreeControllerInterface AssociatedTreeController(ParserElement pe)
	{
		TreeControllerInterface tci;
		
		for (Object[] arr : _objectAssociations)
		{
			try
			{
				tci = (TreeControllerInterface)arr[0];
				ParserElement _pe = (ParserElement)arr[1];
				// Matches by identity and returns the first controller stored for that element.
				if (pe == _pe)
				{
					return tci;
				}
			}
			catch (Throwable e)
			{
			}
		}
		return null;
	}
	
	protected void RemoveControllerAssociation(TreeControllerInterface tc)
	{
		Object[] obj = null;
		for (Object[] arr : _objectAssociations)
		{
			try
			{
				TreeControllerInterface tci = (TreeControllerInterface)arr[0];
				ParserElement pe = (ParserElement)arr[1];
				if (tc == tci)
				{
					obj = arr;
					break;
				}
			}
			catch (Throwable e)
			{
			}
		}
		if (obj != null)
		{
			_objectAssociations.remove(obj);
		}
	}
	
	protected void RemoveControllerAssociation(ParserElement pe)
	{
		Object[] obj = null;
		for (Object[] arr : _objectAssociations)
		{
			try
			{
				TreeControllerInterface tci = (TreeControllerInterface)arr[0];
				ParserElement _pe = (ParserElement)arr[1];
				if (pe == _pe)
				{
					obj = arr;
					break;
				}
			}
			catch (Throwable e)
			{
			}
		}
		if (obj != null)
		{
			_objectAssociations.remove(obj);
		}
	}
	
	protected void StoreDownloadAssociation(String DownloadUrl, TreeControllerListener Listener)
	{
		Object[] arr = new Object[]{Listener, DownloadUrl};
		_objectAssociations.add(arr);
	}
	
	protected void DownloadFinished(String DownloadUrl)
	{
		Object[] remove = null;
		for (Object[] arr : _objectAssociations)
		{
			try
			{
				// Controller pairs hold an element in slot 1, so this cast throws and they are
				// skipped. For each completed download, only the first listener registered under
				// that url is removed and notified.
				String url = (String)arr[1];
				if (DownloadUrl.equals(url))
				{
					remove = arr;
					break;
				}
			}
			catch (Throwable e)
			{
			}
		}
		if (remove != null)
		{
			try
			{
				_objectAssociations.remove(remove);
				((TreeControllerListener)remove[0]).TreeController_TreeReady_PossiblyThreaded(this);
			}
			catch (Throwable e){}
		}
	}
	
	public static ParserElement FindOrCreateElement(String name, ParserElement parent)
	{
		ParserElement tmp = null;
		try
		{
			tmp = parent.childNamed(name);
			
			// An existing child with this name is reused; otherwise a new one is appended. A null
			// parent throws inside the try, so the method returns null.
			if (tmp == null)
			{
				tmp = new ParserElement(name, null);
				parent.addChild(tmp, false);
			}
		}
		catch (Throwable e)
		{
		}
		return tmp;
	}
}
