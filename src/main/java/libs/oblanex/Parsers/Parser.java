/*
 * Turns an XML string into a linked tree of ParserElement nodes by scanning it one character at a
 * time, with no validation. parseXML strips comments, gathers text and CDATA between tags, and
 * hands each tag to __readTagContents. That method splits the tag into a name and attributes and
 * opens an element through __startedXMLMark, which uses the willStartSibling flag to choose
 * between a sibling and a child. A closing or self-closing tag moves currentElement back to its
 * parent. The finished tree is read from rootParserElement after setInputString returns.
 */
package libs.oblanex.Parsers;

import java.util.ArrayList;

public class Parser
{
  public Parser ()
  {
    xmlMarkText = "";
		willStartSibling = 1;
		attName = "";
		valueForAttributeFollows = 0;
		foundXMLMarkEndOfTag = 0;
    
		openTags = 0;
		unaccomplishedTags = 0;

    parseStr = "";

		rootParserElement = null;
		currentElement = null;

		inXMLMark = 0;
    cdata = new ArrayList <String> ();
  }

  private static final String COMMENT_START = "<!--";
  private static final String COMMENT_END = "-->";
  /**
   * Removes every complete comment; an opening marker with no closing marker after it ends the
   * loop and stays in the text.
   */
  private String __removeComments (String s)
  {
    int startptr, endptr;
    startptr = s.indexOf (COMMENT_START);
    while (startptr >= 0)
    {
      endptr = s.indexOf (COMMENT_END, startptr);
      if (endptr < 0)
        break;
      endptr += COMMENT_END.length ();
      String repl = s.substring (startptr, endptr);
      // String.replace drops every identical copy of this comment at once, so the search starts
      // over from index 0.
      s = s.replace (repl, "");
      startptr = s.indexOf (COMMENT_START);
    }
    return (s);
  }

  /**
   * The first top-level element; a later top-level element, met after the first one has closed,
   * replaces it.
   */
  public ParserElement rootParserElement = null;
  private ParserElement currentElement = null;
  protected String parseStr = null;
	protected String xmlMarkText = null;
	protected int openTags = 0;
	protected int unaccomplishedTags = 0;
	protected int inXMLMark = 0;
  protected int foundXMLMarkEndOfTag = 0;
  protected int valueForAttributeFollows = 0;
	protected String attName = null;
	/**
	 * 1 makes the next opening tag a sibling after the last child of currentElement (or a new
	 * top-level element when currentElement is null); 0 makes it a child of currentElement.
	 */
	protected int willStartSibling = 1;
	/**
	 * CDATA bodies met since the last tag; the next closing tag uses them in place of the plain
	 * text.
	 */
	protected ArrayList <String> cdata = null;

  /**
   * Clears xmlMarkText when nothing is left after removing tabs, carriage returns, spaces and the
   * two-character sequences backslash-n and backslash-r, so that text is not stored.
   */
  private void __garbageStringTest ()
  {
    String test = xmlMarkText.replace ("\t","").replace ("\r","").replace ("\\n","").replace ("\\r","").replace (" ","");
    if (test.length () == 0)
      xmlMarkText = "";
  }

/**
 * Sets the new node as currentElement's _child, replacing any child already linked there, and
 * descends into it.
 */
private void __newChild ()
{
  ParserElement newChild = new ParserElement (); // child
  currentElement._child = newChild;
  newChild._parent = currentElement;
  currentElement = newChild;
}

/**
 * Walks to the last child of currentElement and links the new node after it, sharing that child's
 * parent.
 */
private void __newSibling ()
{
  ParserElement newSibling = new ParserElement ();
  ParserElement t = null;

  if (currentElement != null) t = currentElement._child;
  while (t != null)
  {
    if (t._sibling == null) break;
  t = t._sibling;
  }
  currentElement = t;
  // With no children, currentElement is null here and the caught exceptions leave the new node
  // without a previous sibling or parent.
  try
  {
    currentElement._sibling = newSibling;
  } catch (Exception e)
  {
  }
  newSibling._prevSibling = currentElement;
  try
  {
    newSibling._parent = currentElement._parent;
  } catch (Exception e)
  {
  }
	// True for the very first element, since both values are still null, so it becomes the root.
	if (newSibling._prevSibling == rootParserElement)
	{
		rootParserElement = newSibling;
    newSibling._prevSibling = null;
  }
	else if (currentElement == null)
	{
    newSibling._parent = null;
		newSibling._prevSibling = null;
		rootParserElement = newSibling;
	}
  currentElement = newSibling;
}

/* options for return codes:
 * -1 equals an error (the tag has no closing '>')
 * otherwise the position of the '>' that closes the tag is returned
 */
private int __readTagContents (String string, int ptr)
{
  // end is the index just before the next '>', so content below holds the tag without its angle
  // brackets.
  int start = ptr, end = string.indexOf (">", start) - 1, nextptr;
  nextptr = end;
  // A tag that starts with "<?" and ends with "?>", such as the XML declaration, is skipped.
  if (!(string.charAt (start + 1) == '?' && (string.charAt (end) == '?')))
  {
    if (end < start)
    {
      nextptr = -1;
    }
    else
    {
      String name = "";
      ArrayList <ArrayList <String> > attrs = new ArrayList<ArrayList<String>>();
      String param, attribute, value, content = string.substring (start + 1, end + 1),
          newc = "";
      content = content.replace ("\t", " ");
      content += " ";
      int quoted = 0, bsquot = 0, endmrk = 0, isEnd = 0,
          max = content.length () - 1, cptr = 0, cptr2 = 0;
      char c;
      // Tokens are cut off the front of content, and cptr is set back to -1 so the scan restarts
      // on the rest; quoted spaces don't split a token.
      for (cptr = 0; cptr <= max; cptr++)
      {
        c = content.charAt (cptr);
        // A backslash is removed and escapes the next character: in name="a\"b" the inner quote
        // doesn't end the value.
        if (c == '\\')
        {
          if (bsquot == 0)
          {
            bsquot = 1;
            newc = content.substring (0, cptr);
            content = newc + content.substring (cptr + 1);
            max--;
            cptr--;
          }
          else
          {
            bsquot = 0;
          }
        }
        else if (c == '\"')
        {
          if (bsquot == 0)
          {
            if (quoted == 0)
            {
              quoted = 1;
            }
            else
            {
              quoted = 0;
            }
          }
          else
          {
            bsquot = 0;
          }
        }
        else if (c == '/')
        {
          // An unquoted '/' is removed and marks the tag as closing; at index 0 before any name it
          // is an end tag, as in "/item", otherwise a self-closing tag such as "br/".
          if (quoted == 0)
          {
            endmrk = 1;
            newc = content.substring (0, cptr);
            content = newc + content.substring (cptr + 1);
            if (name == "" && cptr == 0)
            {
              isEnd = 1;
            }
            max--;
            cptr--;
          }
        }
        else if (c == ' ' || c == '\n')
        {
          if (bsquot == 0 && quoted == 0)
          {
            // The first token is the tag name, and the blanks after it are skipped.
            if ("".equals (name))
            {
              name = content.substring (0, cptr);
              content = content.substring (cptr + 1);
              cptr2 = 0;
              try
              {
                c = content.charAt (cptr2);
                while (c == ' ' || c == '\n')
                {
                  cptr2++;
                  c = content.charAt (cptr2);
                }
              } catch (java.lang.IndexOutOfBoundsException e)
              {
              }
              if (cptr2 > 0)
                content = content.substring (cptr2);
              cptr = -1;
              max = content.length () - 1;
            }
            else
            {
              param = content.substring (0, cptr);
              content = content.substring (cptr + 1);
              cptr2 = 0;
              try
              {
                c = content.charAt (cptr2);
                while (c == ' ' || c == '\n')
                {
                  cptr2++;
                  c = content.charAt (cptr2);
                }
              } catch (java.lang.IndexOutOfBoundsException e)
              {
              }
              if (cptr2 > 0)
                content = content.substring (cptr2);
              // A token without '=' is dropped; for id="7" the outer quotes are stripped, giving
              // the pair (id, 7).
              cptr2 = param.indexOf ('=');
              if (cptr2 > -1)
              {
                attribute = param.substring (0, cptr2);
                value = param.substring (cptr2 + 1);
                try
                {
                  if (value.charAt (0) == '\"' && value.charAt (value.length () - 1) == '\"')
                  {
                    value = value.substring(1, value.length () - 1);
                  }
                } catch (Exception e)
                {
                }

                ArrayList <String> att = new ArrayList<String>();
                att.add (attribute);
                att.add (value);
                attrs.add (att);
              }
              cptr = -1;
              max = content.length () - 1;
            }
          }
        }
      }
      // Opening and self-closing tags create the element, then copy the attribute names and their
      // decoded values.
      if (isEnd == 0)
      {
        __startedXMLMark ();
        currentElement._name = name;
        currentElement._attributes = new ArrayList <String> ();
        currentElement._values = new ArrayList <String> ();
        currentElement._attrCount = attrs.size ();
        for (ArrayList <String> al : attrs)
        {
          try
          {
            currentElement._attributes.add (al.get (0));
            currentElement._values.add (ParserElement.decodeXML (al.get (1)));
          }
          catch (Exception e)
          {
          }
        }
      }
      // Only text since the last tag is kept: in <a>x<b/>y</a>, a gets "y". CDATA, when present,
      // is appended instead of the text.
      if (isEnd == 1)
      {
        if (cdata.size () > 0)
        {
          for (String CDB : cdata)
          {
            currentElement._text += CDB;
          }
        }
        else if (!"".equals (xmlMarkText))
          currentElement._text = ParserElement.decodeXML (xmlMarkText.trim ());
        cdata = new ArrayList<String>();
      }
      // Self-closing and end tags both return to the parent, so the next opening tag becomes a
      // sibling.
      if (endmrk == 1)
      {
        try
        {
          currentElement = currentElement._parent;
        } catch (Exception e) {}
        willStartSibling = 1;
      }
      xmlMarkText = "";
      // Moves from the last character inside the tag to its '>'; parseXML's loop then steps past
      // it.
      nextptr ++;
    }
  }
  else
  {
    // the <?xml ... ?> header is skipped
    nextptr ++;
  }
  return (nextptr);
}

/**
 * Sibling or child is chosen by willStartSibling, which is then cleared so a nested tag becomes a
 * child of this one.
 */
private void __startedXMLMark ()
{
  if (willStartSibling == 1)
  {
    __newSibling ();
  }
  else
  {
    __newChild ();
  }
  foundXMLMarkEndOfTag = 0;
  inXMLMark = 1;
  willStartSibling = 0;
}

private void parseXML (String string)
{
  char curChar;
  String tst;
  int _endPtr, ptr, max ;
  String cdta;

  string = __removeComments (string);

  ptr = -1;
  max = string.length () - 1;

  while (ptr < max)
  {
    ptr ++;
    curChar = string.charAt (ptr);
    switch (curChar)
    {
      case '<':
      {
        __garbageStringTest ();
        tst = "";
        try
        {
          tst = string.substring (ptr, ptr + 9);
        }
        catch (Exception e)
        {
          // too few characters left for a CDATA start
        }
        if ("<![CDATA[".equals (tst))
        {
          // An unterminated CDATA section is not collected, and parsing goes on from the character
          // after '<'.
          _endPtr = string.indexOf ("]]>", ptr + 8);
          if (_endPtr > ptr)
          {
            cdta = string.substring (ptr + 9, _endPtr);
            cdata.add (cdta);
            // Points at the '>' of "]]>" so the next loop step starts right after the section.
            ptr = _endPtr + 2;
          }
        }
        else
        {
          ptr = __readTagContents (string, ptr);
          // an unterminated tag ends the parsing
          if (ptr < 0)
            return;
        }
      }
      break;
      default:
      {
        xmlMarkText += curChar;
      }
    }
  }
}

/**
 * Parses synchronously; the result is in rootParserElement afterwards.
 */
public void setInputString (String input)
{
  parseXML (input);
}
}
