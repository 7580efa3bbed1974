/*
 * Runs queued Runnables one at a time on a single background thread, which it starts when work
 * arrives and lets end once the queue stays empty. The add methods append or prepend under the
 * object lock, refuse entries already queued, and start the worker if none is alive. The worker
 * always takes the head of the list and runs it outside the lock, then removes it. Because the
 * running item stays in the list, adding it again during its run is refused. A shared instance is
 * created lazily or replaced with SetSharedThreadController.
 */
package libs.oblanex.Controllers;

import android.util.Log;

import java.util.ArrayList;

public class ThreadController 
	implements Runnable
{

	public static boolean DEBUG = false;
	
	private static ThreadController __shared = null;
	public static ThreadController SharedThreadController()
	{
		if ( __shared == null )
		{
			__shared = new ThreadController();
		}
		return __shared;
	}
	public static void SetSharedThreadController(ThreadController tc)
	{
		__shared = tc;
	}
	
	
	private Thread thread = null;
	private boolean IsRunning = false;
	
	/**
	 * AbortAll replaces this list rather than clearing it; the worker's later removal of its
	 * current runnable then has no effect on the new list.
	 */
	private ArrayList<Runnable> Runnables = new ArrayList<Runnable>();
	
	private synchronized void __CancelRunnable(Runnable r)
	{
		Runnables.remove(r);
	}
	
	private void __StartThreadIfNeeded()
	{
		// Called only from synchronized adders, so the check and the thread start happen under the
		// lock.
		if ( Runnables.size() > 0 && thread == null && IsRunning == false )
		{
			IsRunning = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	private synchronized void __ThreadEnded()
	{
		IsRunning = false;
		thread = null;
	}
	
	private synchronized Runnable __NextRunnable()
	{
		return Runnables.size() > 0 ? Runnables.get(0) : null;
	}
	
	private synchronized boolean __EndIfIdle()
	{
		if ( Runnables.size() > 0 )
		{
			return false;
		}
		__ThreadEnded();
		return true;
	}
	
	public synchronized void AbortAll()
	{
		Runnables = new ArrayList<Runnable>();
	}
	
	public synchronized boolean AddRunnable(Runnable r)
	{
		if ( !Runnables.contains(r) )
		{
			Runnables.add(r);
			__StartThreadIfNeeded();
			return true;
		}
		return false;
	}

	public synchronized boolean AddRunnables(ArrayList<Runnable> r)
	{
		boolean res = false;
		for(Runnable rnbl : r)
		{
			if ( !Runnables.contains(rnbl) )
			{
				Runnables.add(rnbl);
				res = true;
			}
		}
		if ( res )
		{
			__StartThreadIfNeeded();
		}
		return res;
	}
	
	public synchronized boolean AddRunnableHighPriority(Runnable r)
	{
		if ( !Runnables.contains(r) )
		{
			// Each item goes to the front, so in AddRunnablesHighPriority a list [a, b] ends up
			// queued as b, a ahead of older items.
			Runnables.add(0, r);
			__StartThreadIfNeeded();
			return true;
		}
		return false;
	}
	
	public synchronized boolean AddRunnablesHighPriority(ArrayList<Runnable> r)
	{
		boolean res = false;
		for(Runnable rnbl : r)
		{
			if ( !Runnables.contains(rnbl) )
			{
				Runnables.add(0, rnbl);
				res = true;
			}
		}
		if ( res )
		{
			__StartThreadIfNeeded();
		}
		return res;
	}
	
	public synchronized boolean CancelRunnable(Runnable r)
	{
		if ( Runnables.contains(r) )
		{
			Runnables.remove(r);
			return true;
		}
		return false;
	}
	
	public boolean IsRunning()
	{
		return IsRunning;
	}

	@Override
	public void run() 
	{
		while(true)
		{
			try
			{
				Runnable currentRunnable = __NextRunnable();
				if ( currentRunnable != null )
				{
					try
					{
						// A runnable that throws is logged only when DEBUG is on, and is then
						// removed like any other.
						currentRunnable.run();
					}
					catch(Throwable t)
					{
						if ( DEBUG )
						{
							Log.e("ThreadController", "Exception while executing Runnable. StackTrace on next line.");
							t.printStackTrace();
						}
					}
					try
					{
						__CancelRunnable(currentRunnable);
					}
					catch(Throwable t2){}
				}
				else
				{
					// After a 100 ms idle sleep the queue is checked again under the lock;
					// __EndIfIdle clears the thread state inside the same lock the adders use, so
					// an add either finds the worker still alive or starts a new one.
					Thread.sleep(100);
					// Just in case one got added after we left the loop.
					if ( !__EndIfIdle() )
					{
						if ( DEBUG )
						{
							Log.e("ThreadController", "re-entering run loop");
						}
						continue;
					}
					return;
				}
			}
			catch(Throwable t4)
			{
				break;
			}
		}
			
		__ThreadEnded();
	}

}
