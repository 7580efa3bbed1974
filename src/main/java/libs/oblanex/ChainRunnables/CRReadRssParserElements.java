/*
 * Turns a parsed RSS tree into a list of RssItem objects. run takes the root element from the
 * constructor, or else from the previous runnable's Result, and reads the channel fields into one
 * RssFeed that all items share. It then walks the item siblings, filling each item's fields,
 * iTunes data and enclosures, and stores the ArrayList as Result before passing control on with
 * super.run(). Each item's ID is the md5 of its title, pubDate and description joined together.
 * RssItem also keeps a static ring of read IDs shared by all items, which setReadItems loads from
 * XML and readItems writes back.
 */
package libs.oblanex.ChainRunnables;

import java.security.MessageDigest;
import java.util.ArrayList;

import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.ParserElement;

/**
 * Reads items from RSS feed. Input is an "rss" ParserElement root-node, given to the
 * constructor or passed as Result of the previous runnable.
 * 
 */
public class CRReadRssParserElements extends ChainRunnable {
	
	private ParserElement parserElement = null;
	public static MessageDigest digest = null;
	
	public static class RssItem {

		/**
		 * Ring of at most 250 read IDs; ReadPtr is the slot written last, and -1 means nothing has
		 * been written since a reset.
		 */
		private static String[] ReadItems = new String[250];
		private static int ReadPtr = -1;
		
		public RssItemEnclosure[] Enclosure = new RssItemEnclosure[0];
		public RssItemItunes Itunes = null;
		public static class RssItemItunes {
			
			public String Author = null;
			public String Subtitle = null;
			public String Summary = null;
			public String Image = null;
			public String Duration = null;
			public String KeyWords = null;
		}
		public 	static class RssItemEnclosure {
			
			public String Url = null;
			public int Length = 0;
			public String Type = null;
		}
		
		public String Title = null;
		public String Guid = null;
		public String PubDate = null;
		public String Link = null;
		public String Description = null;
		public String ID = null;
		public RssFeed rssFeed = null;
		
		/**
		 * Scans all 250 slots one by one; empty slots hold null and never match.
		 */
		public boolean isRead() {
			
	
			for (int i = 0; i < ReadItems.length; i++) {
				
				if (ID.equals(ReadItems[i])) {
					return true;
				}
			}
			
			return false;
		}
		
		public void setRead() {

			if (!isRead()) {
				
				// The pre-increment wraps at the array length, so with ReadPtr at 249 the next ID
				// goes to slot 0 and overwrites the oldest entry.
				if (++ReadPtr >= ReadItems.length) {
					ReadPtr = 0;
				}
				ReadItems[ReadPtr] = ID;
			}
		}

		/**
		 * Expects XML whose root children each carry one ID as text, and refills the ring starting
		 * at slot 0. If parsing fails, parsElement stays null, so only ReadPtr is reset and the
		 * old entries remain. Slots past the number loaded are not cleared.
		 */
		public static void setReadItems(String XmlString) {
			
			ParserElement parsElement = null;
			
			try {
				Parser pars = new Parser();
				pars.setInputString(XmlString);
				parsElement = pars.rootParserElement.child();
			} catch (Throwable t) { } // Just continue
		
			// The loop condition pre-increments, so starting at -1 makes the first stored ID land
			// in slot 0.
			ReadPtr = -1;
			
			while (parsElement != null && ++ReadPtr < ReadItems.length) {
				
				String s = parsElement.text();
				if (s != null && s.length() > 0) {
					
					ReadItems[ReadPtr] = s;
				} else {
					// An empty or missing text undoes the increment, so the next ID reuses this
					// slot and no gap is left.
					ReadPtr--;
				}
				parsElement = parsElement.firstSibling();
			}
		}
		
		
		/**
		 * Writes every non-empty slot, in slot order rather than the order items were read, as an
		 * "o" child of an "r" root. This is the shape setReadItems reads back.
		 */
		public static String readItems() {
			
			// root-element
			ParserElement rootElement = new ParserElement("r",null);
			ParserElement firstChild = null;
			ParserElement prevElement = null;
			
			for (int i = 0; i < ReadItems.length; i++) {
				
				String s = ReadItems[i];
				if (s != null && s.length() > 0) {
					
					ParserElement current = new ParserElement("o",null);
					current.setText(s);
					if (prevElement != null) {
						prevElement.setSibling(current);
					} else {
						firstChild = current;
					}
					prevElement = current;
				}
			}
			rootElement.setChild(firstChild);
			
			return rootElement.encodeXML(null, 0);
			
		}
	}

	public static class RssFeed {
		
		public String Title = null;
		public String Link = null;
		public String Description = null;
        public String PubDate = null;
		public String LastBuildDate = null;
        public RssFeedImage RssFeedImage = null;
	}
	
	public static class RssFeedImage {
		public String Title = null;
		public String Link = null;
		public String Url = null;
	}
	
	// Constructors. Just set data.

	public CRReadRssParserElements() {

	}

	public CRReadRssParserElements(ParserElement parsElement) {

		parserElement = parsElement;
	}


	@Override
	public void run() {

		// --- Find parameters which were not explicitly given.

		Success = false;
		
		// Falls back to the previous runnable's Result. If that throws, because there is no
		// previous runnable or the value is not a ParserElement, this runnable's own Result is
		// tried.
		if (parserElement == null) {
			
			try {
				parserElement = (ParserElement) PreviousRunnable.Result;	
			} catch (Throwable e) {
				try {
					parserElement = (ParserElement) Result;	
				} catch (Throwable e1) {  } // Just continue
			} // Just continue
		}
		
		// Only a root named "rss" is processed; for anything else Success stays false and Result
		// is left as it was.
		if (parserElement != null && parserElement.name().equals("rss")) {

			ParserElement channelElement = parserElement.childNamed("channel");
			ParserElement itemElement = channelElement.childNamed("item");
			
			RssFeed rssFeed = new RssFeed();
	        RssFeedImage rssFeedImage = new RssFeedImage();
	        rssFeed.RssFeedImage = rssFeedImage;

			// Each channel field has its own try, so a missing child leaves only that field null.
			try {
				rssFeed.Description = channelElement.childNamed("description").text();
			} catch (Throwable e) { } // Just continue

			try {
				rssFeed.LastBuildDate = channelElement.childNamed("lastBuildDate").text();
		    } catch (Throwable e) { } // Just continue
			
			try {
				rssFeed.Link = channelElement.childNamed("link").text();
		    } catch (Throwable e) { } // Just continue

			try {
				rssFeed.PubDate = channelElement.childNamed("pubDate").text();
		    } catch (Throwable e) { } // Just continue

			try {
				rssFeed.Title = channelElement.childNamed("title").text();
		    } catch (Throwable e) { } // Just continue

			try {
				rssFeed.RssFeedImage.Link = channelElement.childNamed("image").childNamed("link").text();
				} catch (Throwable e) { } // Just continue

			try {
				rssFeed.RssFeedImage.Url = channelElement.childNamed("image").childNamed("url").text();
				} catch (Throwable e) { } // Just continue

			try {
				rssFeed.RssFeedImage.Title = channelElement.childNamed("image").childNamed("title").text();
				} catch (Throwable e) { } // Just continue
			
			ArrayList<RssItem> itemArray = new ArrayList<RssItem>();

			while (itemElement != null) {

				RssItem item = new RssItem();
				item.rssFeed = rssFeed;

				try {
					item.Title = itemElement.childNamed("title").text();
					// The ID is built up by string concatenation: title "A", pubDate "Mon" and
					// description "x" give "AMonx" before hashing. If the title is missing, the ID
					// starts as null and Java concatenation turns that into the text "null".
					item.ID = item.Title;
				} catch (Throwable e) { } // Just continue

				try {
					item.Guid = itemElement.childNamed("guid").text();
				} catch (Throwable e) { } // Just continue

				try {
					item.PubDate = itemElement.childNamed("pubDate").text();
					// The pubDate is appended to the ID
					item.ID += item.PubDate;
				} catch (Throwable e) { } // Just continue

				try {
					item.Link = itemElement.childNamed("link").text();
				} catch (Throwable e) { } // Just continue

				try {
					item.Description = itemElement.childNamed("description").text();
					
					// The description is appended to the ID as well.
					item.ID += item.Description;
				} catch (Throwable e) { } // Just continue
				
				// Itunes is created on the first non-null iTunes text. A null text while Itunes is
				// still null throws inside the try and is ignored.
				String text;
				try {
					text = itemElement.childNamed("itunes:author").text();
					if (item.Itunes == null && text != null)
						item.Itunes = new RssItem.RssItemItunes();
					item.Itunes.Author = text;
				} catch (Throwable e) { } // Just continue

				try {
					text = itemElement.childNamed("itunes:duration").text();
					if (item.Itunes == null && text != null)
						item.Itunes = new RssItem.RssItemItunes();
					item.Itunes.Duration = text;
				} catch (Throwable e) { } // Just continue

				try {
					text = itemElement.childNamed("itunes:subtitle").text();
					if (item.Itunes == null && text != null)
						item.Itunes = new RssItem.RssItemItunes();
					item.Itunes.Subtitle = text;
				} catch (Throwable e) { } // Just continue

				try {
					text = itemElement.childNamed("itunes:summary").text();
					if (item.Itunes == null && text != null)
						item.Itunes = new RssItem.RssItemItunes();
					item.Itunes.Summary = text;
				} catch (Throwable e) { } // Just continue

				try {
					text = itemElement.childNamed("itunes:image").text();
					if (item.Itunes == null && text != null)
						item.Itunes = new RssItem.RssItemItunes();
					item.Itunes.Image = text;
				} catch (Throwable e) { } // Just continue

				try {
					
					// Walks every sibling named enclosure. Only those with a non-empty url are
					// kept, and a length that is not a number leaves Length at 0.
					ParserElement enc = itemElement.childNamed("enclosure");
					while (enc != null) {
					
						boolean addElement = false;
						if (enc != null)
						{
							RssItem.RssItemEnclosure encl = new RssItem.RssItemEnclosure();
							try {
								String attr = enc.valueForAttribute("url");
								if (attr != null && attr.length() > 0)
								{
									encl.Url = attr;
									addElement = true;
								}
							} catch (Throwable t) { } //just continue
							try {
								String attr = enc.valueForAttribute("type");
								if (attr != null)
								{
									encl.Type = attr;
								}
							} catch (Throwable t) { } //just continue
							try {
								String attr = enc.valueForAttribute("length");
								if (attr != null) {
									int i = Integer.parseInt(attr);
									encl.Length = i;
								}
							} catch (Throwable t) { } //just continue
						
							if (addElement) {
								item.Enclosure = addEnclosureToArray(encl, item.Enclosure);
							}
						}
						
						enc = enc.siblingNamed("enclosure");
					}
				} catch (Throwable e) { } // Just continue
				
					
				// An item with no ID parts is hashed from an empty string, so every item gets a
				// non-null ID.
				if (item.ID == null) item.ID = "";
				item.ID = md5(item.ID);
				itemArray.add(item);

				itemElement = itemElement.sibling();
			}
			// Result is the list even when the channel has no items.
			Result = itemArray;
			Success = true;
		}

		super.run();
	}
	
	/**
	 * Each call copies the array into a new one that is one slot longer, so adding n enclosures
	 * copies O(n²) elements. A null enc returns the input array unchanged.
	 */
	private static RssItem.RssItemEnclosure[] addEnclosureToArray(RssItem.RssItemEnclosure enc, RssItem.RssItemEnclosure[] encArray)
	{
		if (encArray == null)
			encArray = new RssItem.RssItemEnclosure[0];
		RssItem.RssItemEnclosure[] newEncs = encArray;
		if (enc != null)
		{
			newEncs = new RssItem.RssItemEnclosure[encArray.length + 1];
			for (int i = 0; i < encArray.length; i++)
			{
				newEncs[i] = encArray[i];
			}
			newEncs[encArray.length] = enc;
		}
		return newEncs;
	}
	

}
