/*
 * Builds and walks an XML element tree held as linked nodes. Each element points to its first
 * child and to its next sibling, so a child list is walked by following _sibling from _child.
 * addChild and setChildren keep the parent and previous-sibling links in step, while the plain
 * setters change one link only. Lookups by name search one level at a time. encodeXML writes an
 * element and its subtree back to XML text and escapes what decodeXML undoes.
 */
package libs.oblanex.Parsers;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * One XML element as Parser and Parser_Old build it. Nodes are linked through _child (first child),
 * _sibling (next sibling), _prevSibling and _parent. Attribute names and values are kept in two
 * parallel lists. _text starts as "" and is never null on a new element.
 */
public class ParserElement
{
	public String _name = null;
	public String _text = "";
	public ArrayList <String> _attributes = new ArrayList <String> ();
	public ArrayList <String> _values = new ArrayList <String> ();
	/**
	 * Updated whenever the constructor or setValueForAttribute adds a name.
	 */
	public int _attrCount = 0;
	/**
	 * Only the first child is held here; the other children hang off its _sibling chain.
	 */
	public ParserElement _child = null;
	public ParserElement _sibling = null;
	public ParserElement _prevSibling = null;
	public ParserElement _parent = null;

	public ParserElement ()
	{
	}

	/**
	 * The attributes are copied, because SAX reuses the Attributes object. attrs may be null.
	 */
	public ParserElement (String name, Attributes attrs)
	{
		_name = name;
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getLength (); i++)
			{
				// getQName gives the name as written, with any prefix, so lookups must use the
				// prefixed name.
				_attributes.add (attrs.getQName (i));
				_values.add (attrs.getValue (i));
			}
			_attrCount = _attributes.size ();
		}
	}

	public String name ()
	{
		return _name;
	}

	public void setName (String name)
	{
		_name = name;
	}

	public String text ()
	{
		return _text;
	}

	public void setText (String text)
	{
		_text = text;
	}

	/**
	 * Returns "" when the element has no attribute of that name, as _text is never null: the
	 * callers read optional attributes with length() or equals().
	 */
	public String valueForAttribute (String attrName)
	{
		for (int i = 0; i < _attributes.size (); i++)
		{
			// The first match in list order wins; a null attrName matches nothing and gives "".
			if (_attributes.get (i).equals (attrName))
				return _values.get (i);
		}
		return "";
	}

	/**
	 * The value comes first. Replaces the value of an existing attribute, or adds the attribute.
	 */
	public void setValueForAttribute (String value, String attrName)
	{
		// Matches names the same way valueForAttribute does, so a later lookup returns this value.
		for (int i = 0; i < _attributes.size (); i++)
		{
			if (_attributes.get (i).equals (attrName))
			{
				_values.set (i, value);
				return;
			}
		}
		// A new attribute goes at the end, so encodeXML writes it last.
		_attributes.add (attrName);
		_values.add (value);
		_attrCount = _attributes.size ();
	}

	public ParserElement child ()
	{
		return _child;
	}

	/**
	 * The first direct child with that name, or null.
	 */
	public ParserElement childNamed (String name)
	{
		// The first child is tested here because siblingNamed searches only the siblings after the
		// element it is called on.
		if (_child == null || name.equals (_child._name))
			return _child;
		return _child.siblingNamed (name);
	}

	/**
	 * The last direct child, or null when there is none.
	 */
	public ParserElement lastChild ()
	{
		ParserElement e = _child;
		if (e == null)
			return null;
		// Linear in the number of children, since only forward links lead to the end.
		while (e._sibling != null)
			e = e._sibling;
		return e;
	}

	public ParserElement sibling ()
	{
		return _sibling;
	}

	/**
	 * The next following sibling with that name, or null. Earlier siblings are not searched.
	 */
	public ParserElement siblingNamed (String name)
	{
		ParserElement e = _sibling;
		while (e != null)
		{
			// name.equals comes first, so a sibling with a null name is skipped instead of
			// throwing.
			if (name.equals (e._name))
				return e;
			e = e._sibling;
		}
		return null;
	}

	/**
	 * The next sibling, the same as sibling(); lists are walked with e = e.firstSibling().
	 */
	public ParserElement firstSibling ()
	{
		return _sibling;
	}

	public ParserElement prevSibling ()
	{
		return _prevSibling;
	}

	public ParserElement parent ()
	{
		return _parent;
	}

	// Plain link setters: the reverse links are left to the caller.
	public void setChild (ParserElement child)
	{
		_child = child;
	}

	public void setSibling (ParserElement sibling)
	{
		_sibling = sibling;
	}

	public void setPrevSibling (ParserElement prevSibling)
	{
		_prevSibling = prevSibling;
	}

	public void setParent (ParserElement parent)
	{
		_parent = parent;
	}

	/**
	 * The direct children in order, as a new list.
	 */
	public ArrayList <ParserElement> children ()
	{
		ArrayList <ParserElement> list = new ArrayList <ParserElement> ();
		ParserElement e = _child;
		while (e != null)
		{
			list.add (e);
			e = e._sibling;
		}
		return list;
	}

	/**
	 * Replaces all direct children with the list, in its order, and relinks their sibling, previous
	 * sibling and parent links. An empty list leaves no children.
	 */
	public void setChildren (ArrayList <ParserElement> children)
	{
		ParserElement prev = null;
		// The old children are not unlinked; they keep the parent and sibling links they had.
		_child = null;
		for (ParserElement e : children)
		{
			e._parent = this;
			e._prevSibling = prev;
			// The first element becomes _child, and every later one is linked from the one before
			// it.
			if (prev == null)
				_child = e;
			else
				prev._sibling = e;
			prev = e;
		}
		if (prev != null)
			prev._sibling = null;
	}

	/**
	 * Appends the element as the last child and sets its parent. The only caller passes false for
	 * the flag, and no other value is used in the tree, so the flag changes nothing.
	 */
	public void addChild (ParserElement element, boolean flag)
	{
		// Appending walks to the last child each time, so adding n children one by one takes time
		// growing with n squared.
		ParserElement last = lastChild ();
		element._parent = this;
		element._prevSibling = last;
		// Cleared, so an element moved from elsewhere does not bring its old following siblings
		// along.
		element._sibling = null;
		if (last == null)
			_child = element;
		else
			last._sibling = element;
	}

	/**
	 * Returns prefix followed by this element and its subtree as XML; following siblings are not
	 * written. A null prefix counts as "". depth is this element's nesting depth and grows by one
	 * for the children. No whitespace is added; text and attribute values are escaped, and Parser
	 * and Parser_Old decode them, so the result parses back to the same tree through either.
	 */
	public String encodeXML (String prefix, int depth)
	{
		StringBuilder sb = new StringBuilder ();
		if (prefix != null)
			sb.append (prefix);
		sb.append ("<").append (_name);
		for (int i = 0; i < _attributes.size (); i++)
		{
			// Names are written as stored; only the values pass through escapeXML.
			sb.append (" ").append (_attributes.get (i)).append ("=\"").append (escapeXML (_values.get (i))).append ("\"");
		}
		sb.append (">");
		// A null _text, which only setText can give, writes nothing.
		if (_text != null)
			sb.append (escapeXML (_text));
		ParserElement e = _child;
		while (e != null)
		{
			// Children get an empty prefix, so the prefix appears only before the outermost
			// element.
			sb.append (e.encodeXML ("", depth + 1));
			e = e._sibling;
		}
		sb.append ("</").append (_name).append (">");
		return sb.toString ();
	}

	private static String escapeXML (String s)
	{
		// & is replaced first, so the & of the entities added after it is not escaped again.
		// Example: a<b&c becomes a<b&amp;c and then a&lt;b&amp;c.
		return String.valueOf (s).replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;").replace ("\"", "&quot;").replace ("'", "&apos;");
	}

	/**
	 * Undoes what encodeXML escapes.
	 */
	public static String decodeXML (String s)
	{
		// &amp; is decoded last, so text that was written as &amp;lt; comes back as &lt; rather
		// than <. Example: "&lt;" escapes to "&amp;lt;", which holds no "&lt;", so only the last
		// step applies and gives "&lt;" again.
		return s.replace ("&lt;", "<").replace ("&gt;", ">").replace ("&quot;", "\"").replace ("&apos;", "'").replace ("&amp;", "&");
	}
}
