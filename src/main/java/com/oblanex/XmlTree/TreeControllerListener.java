package com.oblanex.XmlTree;

/**
 * TreeControllerBaseImpl also calls this when the download brought no data, so the root may be
 * null or unchanged.
 */
public interface TreeControllerListener
{
	/**
	 * Called during {@link TreeControllerInterface#LoadTreeForName}
	 * when a tree has been loaded from DataBundle
	 * or retrieved via http. The call may not be on the UI
	 * thread.
	 * 
	 * @param controller that has a tree ready
	 */
	public void TreeController_TreeReady_PossiblyThreaded(TreeControllerInterface controller);
}
