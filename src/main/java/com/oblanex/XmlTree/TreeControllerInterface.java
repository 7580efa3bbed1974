package com.oblanex.XmlTree;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Parsers.ParserElement;

/**
 * Controllers that only edit a tree part may leave LoadTreeForName, CurrentTreeName and SaveTree
 * empty, as RssItemController does, so callers must not count on them.
 */
public interface TreeControllerInterface
{
	/**
	 * Get the root {@link ParserElement}
	 * 
	 * @return {@link ParserElement}
	 */
	public ParserElement TreeRootElement();
	
	/**
	 * @param db DataBundle that the data tree is based on
	 * @return this {@link TreeControllerInterface} for chaining
	 */
	public TreeControllerInterface InitWithDataBundle(DataBundle db);
	
	/**
	 * The {@link TreeControllerInterface} will control a subset {@link ParserElement}
	 * within a tree.
	 * 
	 * @param treePart
	 * @return this {@link TreeControllerInterface} for chaining
	 */
	public TreeControllerInterface InitWithTreePart(ParserElement treePart);
	
	
	/**
	 * Load the tree for this controller.
	 * 
	 * The file must exist in the data bundle
	 * or be retrieved via http;
	 * 
	 * @param nameOrUrl uses the same name used to load from the {@link DataBundle} or a Url
	 * @param Listener notified when the tree is ready
	 */
	public void LoadTreeForName(String nameOrUrl, TreeControllerListener Listener);
	
	/**
	 * Get the name/url of the current tree
	 * 
	 * @return name or url of the tree
	 */
	public String CurrentTreeName();
	
	/**
	 * Queue the tree to be saved to the
	 * {@link DataBundle} with the original
	 * name
	 */
	public void SaveTree();
}
