package libs.oblanex.Parsers;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the same ParserElement tree either from XML through SAX callbacks or from JSON. For JSON,
 * its own scanner calls those same callbacks. The listener is notified on the calling thread when
 * parsing is done.
 */
public class Parser_Old extends DefaultHandler implements ErrorHandler
{
	/**
	 * true builds a ParserElement tree with parseJSON. false fills rootJSONObject through org.json
	 * instead.
	 */
	public static boolean useOblanexJSONParser = true;
	public ParserReadyListener listener = null;
  public int lines = 0;
  private String JSONName = null;
  public ParserElement rootParserElement = null;
  public JSONObject rootJSONObject = null;
  private ParserElement currentElement = null;

  private SAXParser parser = null;
  private XMLReader reader = null;

  /**
   * Runs on every setInputString, so XML mode gets a new SAX parser each time. If creation fails,
   * the method stops early and setInputString may then return false.
   */
  private void initVars()
  {
    switch (parserSourceMode)
    {
    case ParserSourceModeJSON : 
      break;
    case ParserSourceModeXML :
      // Get a parser instance
      SAXParserFactory factory = SAXParserFactory.newInstance();

      try
      {
        parser = factory.newSAXParser ();
      }
      catch (ParserConfigurationException e)
      {
        e.printStackTrace ();
        break;
      }
      catch (SAXException e)
      {
        e.printStackTrace ();
        break;
      }

      try
      {
        reader = parser.getXMLReader ();
      }
      catch (SAXException e)
      {
        e.printStackTrace ();
        break;
      }
      // external entities are not resolved
      try
      {
        reader.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        // the reader does not know these features
      }
      // this instance handles the parser events

      reader.setErrorHandler (this);
      reader.setContentHandler (this);
      reader.setDTDHandler (this);
      break;
    }
  }

  public static final int ParserSourceModeXML = 0;
  public static final int ParserSourceModeJSON = 1;
  public int parserSourceMode = ParserSourceModeXML;

  public static interface ParserReadyListener
	{
		public void XMLParserFinishedParsing (Parser_Old xmlParser);
	}
	
  /**
   * Returns false only in XML mode, when there is no parser or the input is null or empty. Parse
   * errors are printed, the method still returns true, and the listener is still called.
   */
  public boolean setInputString (String inpstr)
  {
    this.initVars ();
    rootParserElement = null;
    switch (parserSourceMode)
  {
    case ParserSourceModeXML :
      if (parser != null && reader != null && inpstr != null && !inpstr.equals ("") )
      {
        // A bare '&' is taken as text; the entities encodeXML writes are left for SAX to decode.
        inpstr = inpstr.replaceAll ("&(?!(amp|lt|gt|quot|apos);)", "&amp;");
        InputSource source = new InputSource();
        source.setCharacterStream(new StringReader(inpstr));
        try
        {
          reader.parse (source);
        }
        catch (IOException e)
        {
          e.printStackTrace ();
        }
        catch (SAXException e)
        {
          e.printStackTrace ();
        }
      }
      else return false;
      break;
    case ParserSourceModeJSON :
      try
      {
        if (!useOblanexJSONParser)
        {
          rootJSONObject = new JSONObject (inpstr);
        }
        else
        {
        	parseJSON (inpstr, this);
        }
      } catch (Throwable e) 
    {
      e.printStackTrace ();
    }

  }
    if (listener != null) listener.XMLParserFinishedParsing(this);
    return true;
  }
  
  /**
   * Reads the whole response into memory in 8 KB chunks and decodes it with the platform default
   * charset. A malformed URL is an IOException, so it yields false.
   */
  public boolean setInputUrl (String urlString)
  {				
			boolean result = false;
		
		    InputStream is = null;
		    int bytesRead;
		    
		    try
		    {		 
		      URL url = new URL (urlString);
		    
		      is = (InputStream) url.getContent ();
		      
		      byte[] buffer = new byte[8192];
		      
		      ByteArrayOutputStream output = new ByteArrayOutputStream ();
		      		      
		      while ((bytesRead = is.read (buffer)) != -1)
		      {
		        output.write (buffer, 0, bytesRead);
		      }
		      
		      is.close ();
		      
		      result = setInputString (output.toString ());
		  
		      try
		      {
		        output.close ();
		      }
		      
		      catch (IOException e)
		      {
		        e.printStackTrace ();
		      }
		    }
		
		    // if there is a malformed URL or an I/O error catch it and return false
		    catch (IOException e)
		    {
		    }
		    
		    return result;
	}

  /**
   * This method is called when non XML characters are found in the input stream
   * @param {Array of character} ch the characters that are found
   * @param {Integer of start position} start first position within the char array
   * @param {Interger of length} length length of the characters that are found. The end position within the character array is start + length - 1
   */
public void characters(char ch[], int start, int length)
{
  lines++;
  String str = new String(ch, start, length);
  // SAX may deliver one text in several chunks, so they are appended. Text needs an open element.
  String existingString = currentElement.text();
  currentElement.setText (existingString.concat(str));
}
      
/**
 * Starts the element with the given name (qName) and appends it to the
 * current element as its child or as the sibling of its last child.
 * 
 * @param {String} uri uri of the document or null is the document is not namespace aware
 * @param {String} localName local name of an element of null if the element is not name space aware
 * @param {String} qName the name of the element
 * @param {Attributes} attributes
 * 
 */
public void startElement (String uri, String localName, String qName, Attributes attributes) 
{
  lines++;

  // In JSON mode a null name falls back to the last name seen since the previous end, or to
  // "unnamed" if there is none.
  if (qName != null) JSONName = qName;

  if (parserSourceMode == Parser_Old.ParserSourceModeJSON)
  {
    if (qName == null)
    {
      qName = JSONName;
      if (qName == null)
      {
        qName = "unnamed";
        JSONName = qName;
      }
    }
  }

  ParserElement newElement = new ParserElement(qName, attributes);
  ParserElement sibling;

  // The first element becomes the root. Later elements become the first child of the open element
  // or follow its lastChild().
  if (rootParserElement == null)
  {
    rootParserElement = newElement;
    currentElement = newElement;
  }
  else
  {
    // check for a child
    if (currentElement.child() == null)
    {
      // set it as child
      currentElement.setChild(newElement);
      newElement.setParent(currentElement);
    }
    else
    {
      // setting as sibling
      sibling = currentElement.lastChild();
      sibling.setSibling(newElement);
      newElement.setPrevSibling(sibling);
      newElement.setParent(currentElement);
    }
    currentElement = newElement;
  }
}
      
/**
 * Ends the current element.
 * @param {String} uri uri, see startElement (String uri...)
 * @param {String} localName localName, see startElement(String uri, String localName...)
 * @param {String} qName qName, see startElement(String uri, String localName, String qName...)
 */
public void endElement (String uri, String localName, String qName)
{
  // Clearing the name makes the next JSON text a key rather than a value (see JSONfoundText).
  JSONName = null;
  lines++;
  currentElement = currentElement.parent();
}

/**
 * This method is called when the parser finds a fatal error. The error is ignored here.
 * @param {SAXParseException} x the SAXParserException with the error
 */
public void fatalError (SAXParseException x)
{
}
      
/**
 * This method is called when the parser finds an error, which is not fatal.
 * The error is ignored here.
 * @param {SAXParseException} x the SAXParserException with the error
 */
public void error (SAXParseException x) {
}
      
public void warning (SAXParseException x)
{
}

/**
 * With no pending name, the text becomes the name of the next element. Otherwise it becomes the
 * text of the open element.
 */
private void JSONfoundText (String Text)
{
  if (JSONName == null)
  {
    JSONName = Text;
  }
  else
  {
    currentElement.setText(Text);
  }
}

/**
 * Objects and arrays become elements named after their key. A string value becomes a leaf element
 * whose text is the value. Values are not unescaped.
 */
private static void parseJSON (String JSON, Parser_Old handler) throws SAXException
{
  char[] json = JSON.toCharArray ();
  char current;
  String objectName = null;
  int ptr = -1, startIndex = -1;
  char arrayStart = "[".charAt(0);
  char arrayEnd = "]".charAt (0);
  char objectStart = "{".charAt (0);
  char objectEnd = "}".charAt (0);
  char separator = ",".charAt (0);
  char quote = "\"".charAt (0);
  char BS = "\\".charAt (0);
  char valueFollows = ":".charAt (0);
  boolean quoted = false, isName = true;
  ArrayDeque<Boolean> inArray = new ArrayDeque<Boolean> ();

 while (++ptr < JSON.length ())
 {
   current = json[ptr];
   if (ptr == 10960)
   {
     Log.e("Breakpoint", "breakpoint");
   }

   // Skips the backslash and the character it escapes. Both still stay in any text cut out later.
   if (current == BS)
   {
     ptr ++;
     continue;
   }

   if (current == quote)
   {
     if (!quoted)
     {
       quoted = true;
       startIndex = ptr + 1;
     }
     else if (quoted)
     {
       quoted = false;
       if (isName)
       {
         isName = false;
         objectName = new String (json, startIndex, ptr - startIndex);
         startIndex = -1;
       }
       else
       {
         isName = true;
         handler.startElement (null, null, objectName, null);
         handler.JSONfoundText (new String (json, startIndex, ptr - startIndex));
         handler.endElement (null, null, null);
         startIndex = -1;
       }
     }

   }
   else if (quoted) continue;

   if (current == arrayStart)
   {
     startIndex = -1;
     isName = false;
     inArray.push (Boolean.TRUE);
     try
     {
       handler.startElement (null, null, objectName, null);
     } catch (NullPointerException e) 
     {
			 // catch null pointer here
			 return;
     }
   }
   else if (current == objectStart)
   {
     startIndex = -1;
     isName = true;
     inArray.push (Boolean.FALSE);
     try
     {
       handler.startElement (null, null, objectName, null);
     } catch (NullPointerException e)
     {
			 // catch null pointer here
			 return;
     }
   }
   else if (current == objectEnd || current == arrayEnd)
   {
     isName = true;
     inArray.poll ();
     if (startIndex > -1)
     {
       handler.startElement (null, null, objectName, null);
       handler.JSONfoundText(new String(json, startIndex, ptr - startIndex));
       startIndex = -1;
       handler.endElement (null, null, null);
     }
     objectName = null;
     handler.endElement (null, null, null);
   }
   else if (current == separator)
   {
     isName = !Boolean.TRUE.equals (inArray.peek ());
     if (startIndex > -1)
     {
       handler.startElement (null, null, objectName, null);
       handler.JSONfoundText(new String(json, startIndex, ptr - startIndex));
       handler.endElement (null, null, null);
       startIndex = -1;
     }
   }
   else if (current == valueFollows)
   {
     // The value starts right after ':'. A quote that follows moves startIndex again.
     isName = false;
     startIndex = ptr + 1;
   }
 }
  
}

/**
 * Appends recursively to xmlString. Only names, text and children are written, and every call logs
 * the string built so far.
 */
public static String encode (ParserElement rootElement, String xmlString)
{
  ParserElement e;
  if (xmlString == null) xmlString = "";

  xmlString = xmlString.concat ("<" + rootElement.name () + ">");

  String currentObjectText = rootElement.text ();

  if (currentObjectText != null && !currentObjectText.equals (""))
  {
    xmlString = xmlString.concat (encodeXML (rootElement.text ()));
  }

  e = rootElement.child ();
  while (e != null)
  {
    xmlString = encode (e, xmlString);
    e = e.sibling ();
  }

  xmlString = xmlString.concat ("</" + rootElement.name () + ">");
  Log.v ("XMLParser Encoded", xmlString);
  return xmlString;
}

private static String encodeXML (String text)
{
  return text.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;");
}

/**
 * Unlinks e from its siblings and from its parent's child pointer. e's own links stay as they are.
 */
public static void removeXMLElement(ParserElement e)
{
  ParserElement p = e.prevSibling();
  ParserElement n = e.sibling();

  if (p != null)
  {
    p.setSibling(n);
  }

  if (n != null)
  {
    n.setPrevSibling(p);
  }

  if (e != null && e.parent() != null && e.parent().child() == e)
  {
    e.parent().setChild(n);
  }
}

public void asyncDownloadTaskDownloadedBytes (byte[] loadedData)
{
  String str;
  try
  {
    if (loadedData != null && loadedData.length > 0)
    {
      str = new String (loadedData);
      // Drops everything up to and including the first "?>". Empty or null data still notifies the
      // listener, with an empty root.
      int headend = str.indexOf ("?>");
      if (headend > -1)
      {
        headend = headend + 2;
        str = str.substring (headend);
      }
      setInputString(str);
    }
    else
    {
      rootParserElement = new ParserElement ();
      if (listener != null) listener.XMLParserFinishedParsing(this);
    }
  } catch (Throwable e)
  {
  }

}
}
