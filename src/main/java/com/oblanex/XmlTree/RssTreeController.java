/*
 * Adds RSS channel access to TreeControllerBaseImpl: texts for the channel's title, link and
 * description, the url, title and link inside its image, and a way to list and replace its item
 * elements. Every path goes through ChannelElement, which builds an rss root when no tree is
 * loaded. Each nested element is found or created once and then cached.
 */
package com.oblanex.XmlTree;

import java.util.ArrayList;

import libs.oblanex.Parsers.ParserElement;

/*
 RSS Controller
 
 <rss version="2.0">
 
 <channel>
 <title>"
 <link>"
 <description>"
 <image>
 <url>"
 <title>"
 <link>"
 </image>
 
 <item>
 ...
 </item>
 
 </channel>
 </rss>
 */

public class RssTreeController extends TreeControllerBaseImpl
{
	private static final String RSS = "rss", CHANNEL = "channel", IMAGE = "image", DESCRIPTION = "description", TITLE = "title", LINK = "link", ITEM= "item", URL = "url";
	/**
	 * Cached lookups. Null means the next accessor call searches for the element or creates it.
	 */
	public ParserElement _channel = null, _title = null, _link = null, _description = null, _image = null, _image_title = null, _image_link = null, _image_url = null;
	
	@Override
	public TreeControllerInterface InitWithTreePart(
			ParserElement treePart)
	{
		// A finished download also calls InitWithTreePart and so reaches this override. Clearing
		// the caches first keeps cached channel or image elements from pointing into the tree
		// being replaced.
		_channel = _title = _link = _description = _image = _image_title = _image_link = _image_url = null;
		return super.InitWithTreePart(treePart);
	}
	
	public ArrayList<ParserElement> Items()
	{
		ArrayList<ParserElement> items = new ArrayList<ParserElement>();
		try
		{
			// Starts at the channel's first item and follows siblingNamed. An error stops the walk
			// and returns the items found so far.
			ParserElement child = ChannelElement().childNamed(ITEM);
			while (child != null)
			{
				items.add(child);
				child = child.siblingNamed(ITEM);
			}
		}
		catch (Throwable e)
		{}
		return items;
	}
	
	public void SetItems(ArrayList<ParserElement> items)
	{
		try
		{
			// Non-item channel children keep their order and the given items are appended after
			// them. For example, title, item A, link with items B and C becomes title, link, B, C.
			ArrayList<ParserElement> itemsAfter = new ArrayList<ParserElement>();
			
			ParserElement channel = ChannelElement();
			for (ParserElement pe : channel.children())
			{
				if (!ITEM.equals(pe.name()))
				{
					itemsAfter.add(pe);
				}
			}
			itemsAfter.addAll(items);
			
			channel.setChildren(itemsAfter);
		}
		catch (Throwable e)
		{}
	}
	
	public String Title()
	{
		return TitleElement().text();
	}
	
	public void SetTitle(String newTitle)
	{
		TitleElement().setText(newTitle);
	}
	
	public String Link()
	{
		return LinkElement().text();
	}
	
	public void SetLink(String newLink)
	{
		LinkElement().setText(newLink);
	}
	
	public String Description()
	{
		return  DescriptionElement().text();
	}
	
	public void SetDescription(String newDescription)
	{
		DescriptionElement().setText(newDescription);
	}
	
	/**
	 * Like every getter here, this adds the image and url elements to the tree when they are
	 * absent.
	 */
	public String ImageUrl()
	{
		return ImageUrlElement().text();
	}
	
	public void SetImageUrl(String newUrl)
	{
		ImageUrlElement().setText(newUrl);
	}
	
	public String ImageLink()
	{
		return ImageLinkElement().text();
	}
	
	public void SetImageLink(String newLink)
	{
		ImageLinkElement().setText(newLink);
	}
	
	public String ImageTitle()
	{
		return ImageTitleElement().text();
	}
	
	public void SetImageTitle(String newTitle)
	{
		ImageTitleElement().setText(newTitle);
	}
	
	
	protected ParserElement ChannelElement()
	{
		if (_channel == null)
		{
			if (_rootElement == null)
			{
				// With no loaded tree, a bare rss root is created so the setters have somewhere to
				// write and SaveTree has a root to encode.
				_rootElement = new ParserElement(RSS, null);
			}
			_channel = FindOrCreateElement(CHANNEL, _rootElement);
		}
		return _channel;
	}
	
	protected ParserElement TitleElement()
	{
		if (_title == null)
		{
			_title = FindOrCreateElement(TITLE, ChannelElement());
		}
		return _title;
	}
	
	protected ParserElement LinkElement()
	{
		if (_link == null)
		{
			_link = FindOrCreateElement(LINK, ChannelElement());
		}
		return _link;
	}
	
	protected ParserElement DescriptionElement()
	{
		if (_description == null)
		{
			_description = FindOrCreateElement(DESCRIPTION, ChannelElement());
		}
		return _description;
	}
	
	protected ParserElement ImageElement()
	{
		if (_image == null)
		{
			_image = FindOrCreateElement(IMAGE, ChannelElement());
		}
		return _image;
	}
	
	protected ParserElement ImageUrlElement()
	{
		if (_image_url == null)
		{
			_image_url = FindOrCreateElement(URL, ImageElement());
		}
		return _image_url;
	}
	
	protected ParserElement ImageTitleElement()
	{
		if (_image_title == null)
		{
			_image_title = FindOrCreateElement(TITLE, ImageElement());
		}
		return _image_title;
	}
	
	protected ParserElement ImageLinkElement()
	{
		if (_image_link == null)
		{
			_image_link = FindOrCreateElement(LINK, ImageElement());
		}
		return _image_link;
	}
}
