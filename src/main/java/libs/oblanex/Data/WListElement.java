package libs.oblanex.Data;

// self referencing class

public class WListElement<T>
{


	/**
	 * Node of a doubly linked chain; any node can act as a chain head.
	 */
	public T Object = null;
	public String Key = null;
	public WListElement<T> NextElement = null;
	public WListElement<T> PreviousElement = null;		


	public WListElement() {};
	public WListElement(T obj)
	{
		this.Object = obj;
	}
	
	public WListElement<T> LastElementOfChain()
	{
		WListElement<T> el = this;
		while(el.NextElement != null)
		{
			el = el.NextElement;
		}
		return el;
	}
	public WListElement<T> FirstElementOfChain()
	{
		WListElement<T> el = this;
		while(el.PreviousElement != null)
		{
			el = el.PreviousElement;
		}
		return el;
	}

	// inserts element (and its following chain) directly after the current element
	public void InsertElementAfterThis(WListElement<T> el)
	{
		WListElement<T> last = el;
		
		// The try blocks skip null neighbours at the ends of the chain.
		try { last = last.LastElementOfChain(); } catch (Exception exc) { }
		try { el.PreviousElement = this; } catch (Exception exc) { }
		try { last.NextElement = this.NextElement; } catch (Exception exc) { }
		try { this.NextElement.PreviousElement = last; } catch (Exception exc) { }
		this.NextElement = el;
	}
	
	// inserts element (and its following chain) directly before the current element
	public void InsertElementBeforeThis(WListElement<T> el)
	{
		WListElement<T> last = el;
		
		try { last = last.LastElementOfChain(); } catch (Exception exc) { }
		try { last.NextElement = this; } catch (Exception exc) { }
		try { el.PreviousElement = this.PreviousElement; } catch (Exception exc) { }
	    try { this.PreviousElement.NextElement = el; } catch (Exception exc) { }
	    try { this.PreviousElement = last; } catch (Exception exc) { }
	}
	
	
	// appends element to the end of the chain
	public void AddElement(WListElement<T> el)
	{
		try
		{
			WListElement<T> lel = this.LastElementOfChain();
			lel.NextElement = el;
			el.PreviousElement = lel;
		}
		catch (Exception exc)
		{
			
		}
	}

	// removes this element from the chain
	public void RemoveElement()
	{
		// Neighbours are joined first, then this node is fully detached.
		try { this.PreviousElement.NextElement = this.NextElement; } catch (Exception exc) { }
		try { this.NextElement.PreviousElement = this.PreviousElement; } catch (Exception exc) { }				
		this.NextElement = null;
		this.PreviousElement = null;
	}
	
	// returns the # of elements in this chain
	public int Count()
	{
		int i = 0;
		WListElement el = this;
		while (el != null)
		{
			i++;
			el = el.NextElement;
		}
		return i;
	}
	
	// sets this object one position "up"(left) in the chain
	public void MoveUp()
	{
		// Example: A-B-C, B.MoveUp() gives B-A-C.
		WListElement<T> el = this.PreviousElement;
		if (el != null)
		{
			this.RemoveElement();
			el.InsertElementBeforeThis(this);
		}
	}
	// sets this object one position down(right) in the chain
	public void MoveDown()
	{
		WListElement<T> el = this.NextElement;
		if (el != null)
		{
			this.RemoveElement();
			el.InsertElementAfterThis(this);
		}
	}
	
	
	// copies this element and optionally the following elements of the chain
	public WListElement<T> Copy(boolean includeFollowingElements)
	{
		WListElement<T> cpy = new WListElement<T>();
		cpy.Object = this.Object;
		cpy.Key = this.Key;
		if (includeFollowingElements)
		{
			try
			{
				WListElement ocpy = this.NextElement.Copy(includeFollowingElements);
				ocpy.PreviousElement = cpy;
				cpy.NextElement = ocpy;
			}
			catch (Exception exc)
			{				
				
			}
		}
		return cpy;
	}
	// copies this element and up to the given count of elements of the chain
	public WListElement<T> Copy(int countIncludingTheCurrentElement)
	{
		WListElement<T> cpy = new WListElement<T>();
		cpy.Object = this.Object;
		cpy.Key = this.Key;
		// A count of 1, 0 or less copies only this element; 3 copies this and the next two, or
		// fewer at the chain end.
		if (--countIncludingTheCurrentElement > 0)
		{
			try
			{
				WListElement ocpy = this.NextElement.Copy(countIncludingTheCurrentElement);
				ocpy.PreviousElement = cpy;
				cpy.NextElement = ocpy;
			}
			catch (Exception exc)
			{				
				
			}
		}		
		return cpy;
	}	
		
	public String toString()
	{
		return "WListElement(" + this.Object + ")";
	}

	
	public WListElement<T> ObjectForKey(String key)
	{
		WListElement checkingElement = this;		
		while (checkingElement != null)
		{			
			try
			{
				// == first matches two null keys; a null Key on a node throws, is logged, and the
				// search moves on.
				if (checkingElement.Key == key) { return checkingElement; }
				else if (checkingElement.Key.equals(key)) { return checkingElement; }
			}
			catch (Exception exc)
			{
				android.util.Log.e("WListElement", "EXC");
				exc.printStackTrace();
			}
			
			checkingElement = checkingElement.NextElement;
		}
		return null;
	}

}
