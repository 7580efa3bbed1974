/*
 * Wraps one RSS item element and reads and writes the texts of its title, description, link,
 * author, guid and pubDate children, along with its enclosure children. The item comes from
 * InitWithTreePart, or RootElement creates it on first use. Each text child is found or created
 * once through TreeControllerBaseImpl.FindOrCreateElement and then cached in a field. Both init
 * methods clear those caches so they never point into a tree that was wrapped before. The static
 * enclosure helpers read and write the url, length and type attributes of whatever element they
 * are given, but act only when its name is enclosure.
 */
package com.oblanex.XmlTree;

import java.util.ArrayList;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Parsers.ParserElement;

/*
 Item Controller
 
 <item>
 <title>"
 <description>"
 <link>"
 <author>"
 <guid>"
 <pubDate>"
 <enclosure url="" length="" type="audio/mpeg"/>
 </item>
 
 
 */
public class RssItemController implements TreeControllerInterface
{
	private static final String ITEM = "item", LINK = "link", AUTHOR = "author", GUID = "guid", PUB_DATE = "pubDate", DESCRIPTION = "description", TITLE = "title", ENCLOSURE = "enclosure";
	private static final String URL = "url", LENGTH = "length", TYPE = "type", STRING = "";
	/**
	 * Cached child elements. Null means not yet looked up, so the matching accessor below searches
	 * for it or creates it on its next call.
	 */
	private ParserElement _rootParserElement = null;
	private ParserElement _title = null;
	private ParserElement _link = null;
	private ParserElement _description = null;
	private ParserElement _author = null;
	private ParserElement _guid = null;
	private ParserElement _pubDate = null;
	
	public RssItemController()
	{
		super();
	}
	
	@Override
	public ParserElement TreeRootElement(){ return _rootParserElement;}
	
	@Override
	public TreeControllerInterface InitWithDataBundle(DataBundle db)
	{
		// Clears the wrapped element as well as the caches, so the next access builds a fresh,
		// empty item element.
		_rootParserElement = null;
		_title = _link = _description = _author = _guid = _pubDate = null;
		return this;
	}
	
	@Override
	public TreeControllerInterface InitWithTreePart(
			ParserElement treePart)
	{
		_rootParserElement = treePart;
		_title = _link = _description = _author = _guid = _pubDate = null;
		return this;
	}
	
	@Override
	public void LoadTreeForName(String nameOrUrl, TreeControllerListener Listener)
	{}
	
	@Override
	public String CurrentTreeName()
	{
		return null;
	}
	
	@Override
	public void SaveTree()
	{}
	
	// enclosures methods:
	public ArrayList<ParserElement> Enclosures()
	{
		ArrayList<ParserElement> enclosures = new ArrayList<ParserElement>();
		try
		{
			// Starts at the first enclosure child and follows siblingNamed. If an exception occurs
			// partway, the elements gathered so far are returned.
			ParserElement child = this.RootElement().childNamed(ENCLOSURE);
			while (child != null)
			{
				enclosures.add(child);
				child = child.siblingNamed(ENCLOSURE);
			}
		}
		catch (Throwable e)
		{}
		return enclosures;
	}
	
	public void SetEnclosures(ArrayList<ParserElement> enclosures)
	{
		try
		{
			// Rebuilds the child list with the other children in their old order and the given
			// enclosures last. For example, children title, enclosure A, link with a list holding
			// B become title, link, B. A null list throws inside addAll, the exception is
			// swallowed, and setChildren is never reached, so the children stay as they were.
			ArrayList<ParserElement> itemsAfter = new ArrayList<ParserElement>();
			
			for (ParserElement pe : this.RootElement().children())
			{
				if (!ENCLOSURE.equals(pe.name()))
				{
					itemsAfter.add(pe);
				}
			}
			
			itemsAfter.addAll(enclosures);
			
			this.RootElement().setChildren(itemsAfter);
		}
		catch (Throwable e)
		{}
	}
	
	public void SetTitle(String s)
	{
		this.TitleElement().setText(s);
	}
	
	public void SetDescription(String s)
	{
		this.DescriptionElement().setText(s);
	}
	
	public void SetLink(String s)
	{
		this.LinkElement().setText(s);
	}
	
	public void SetAuthor(String s)
	{
		this.AuthorElement().setText(s);
	}
	
	public void SetGuid(String s)
	{
		this.GuidElement().setText(s);
	}
	
	public void SetPubDate(String s)
	{
		this.PubDateElement().setText(s);
	}
	
	/**
	 * Each getter adds an empty element of that name to the item when the field is absent.
	 */
	public String Title()
	{
		return this.TitleElement().text();
	}
	
	public String Description()
	{
		return this.DescriptionElement().text();
	}
	
	public String Link()
	{
		return this.LinkElement().text();
	}
	
	public String Author()
	{
		return this.AuthorElement().text();
	}
	
	public String Guid()
	{
		return this.GuidElement().text();
	}
	
	public String PubDate()
	{
		return this.PubDateElement().text();
	}
	
	public static String EnclosureUrl(ParserElement pe)
	{
		try
		{
			if (ENCLOSURE.equals(pe.name()))
			{
				return pe.valueForAttribute(URL);
			}
		}
		catch (Throwable e)
		{}
		return "";
	}
	
	public static long EnclosureLength(ParserElement pe)
	{
		try
		{
			if (ENCLOSURE.equals(pe.name()))
			{
				// A missing or non-numeric length makes parseLong throw, which yields 0. So "2048"
				// gives 2048 and "abc" gives 0.
				return Long.parseLong(pe.valueForAttribute(LENGTH));
			}
		}
		catch (Throwable e)
		{}
		return 0;
	}
	
	public static String EnclosureType(ParserElement pe)
	{
		try
		{
			if (ENCLOSURE.equals(pe.name()))
			{
				return pe.valueForAttribute(TYPE);
			}
		}
		catch (Throwable e)
		{}
		return "";
	}
	
	public static ParserElement SetEnclosureUrl(ParserElement pe, String Url)
	{
		// Unlike the enclosure getters, these setters have no catch, so a null element throws
		// instead of being ignored. An element with any other name is returned unchanged.
		if (ENCLOSURE.equals(pe.name()))
		{
			pe.setValueForAttribute(Url, URL);
		}
		return pe;
	}
	
	public static ParserElement SetEnclosureLength(ParserElement pe, long Length)
	{
		if (ENCLOSURE.equals(pe.name()))
		{
			pe.setValueForAttribute(Length + STRING, LENGTH);
		}
		return pe;
	}
	
	public static ParserElement SetEnclosureType(ParserElement pe, String Type)
	{
		if (ENCLOSURE.equals(pe.name()))
		{
			pe.setValueForAttribute(Type, TYPE);
		}
		return pe;
	}
	
	protected ParserElement RootElement()
	{
		if (_rootParserElement == null)
		{
			// Created on demand so that getters and setters work when no tree part was given, or
			// after InitWithDataBundle cleared it.
			_rootParserElement = new ParserElement(ITEM, null);
		}
		return _rootParserElement;
	}
	
	protected ParserElement TitleElement()
	{
		if (_title == null)
		{
			// Cached after the first call so later calls skip the child search. Each sibling
			// accessor below follows the same pattern.
			_title = TreeControllerBaseImpl.FindOrCreateElement(TITLE, this.RootElement());
		}
		return _title;
	}
	
	protected ParserElement DescriptionElement()
	{
		if (_description == null)
		{
			_description = TreeControllerBaseImpl.FindOrCreateElement(DESCRIPTION, this.RootElement());
		}
		return _description;
	}
	
	protected ParserElement LinkElement()
	{
		if (_link == null)
		{
			_link = TreeControllerBaseImpl.FindOrCreateElement(LINK, this.RootElement());
		}
		return _link;
	}
	
	protected ParserElement AuthorElement()
	{
		if (_author == null)
		{
			_author = TreeControllerBaseImpl.FindOrCreateElement(AUTHOR, this.RootElement());
		}
		return _author;
	}
	
	protected ParserElement GuidElement()
	{
		if (_guid == null)
		{
			_guid = TreeControllerBaseImpl.FindOrCreateElement(GUID, this.RootElement());
		}
		return _guid;
	}
	
	protected ParserElement PubDateElement()
	{
		if (_pubDate == null)
		{
			_pubDate = TreeControllerBaseImpl.FindOrCreateElement(PUB_DATE, this.RootElement());
		}
		return _pubDate;
	}
}
