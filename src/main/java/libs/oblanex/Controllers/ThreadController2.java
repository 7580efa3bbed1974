/*
 * A Thread that runs a Looper and executes Runnables posted to its Handler. Once the Handler
 * exists, addRunnable posts to it directly. Before that, the post fails on the null Handler and
 * the runnable is stored in runWithoutLooper instead. run() drains that list once, right after
 * creating the Handler and before entering the loop. endThread quits the looper; if it is called
 * before the loop starts, the thread exits without looping.
 */
package libs.oblanex.Controllers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class ThreadController2
	extends Thread
{

	public static ThreadController2 newRunningThreadController()
	{
		ThreadController2 tc2 = new ThreadController2();
		tc2.start();
		
		return tc2;
	}
	
	private Handler threadHandler = null;
	private ArrayList<Runnable> runWithoutLooper = null;
	
	@Override
	public void run() 
	{
		try
		{
			Looper.prepare();
			threadHandler = new Handler();
			Log.e("ThreadController2", "Handler created, entering looper.");
			ArrayList<Runnable> pending;
			// The list is swapped out under the same lock that addRunnable uses, so each early
			// runnable is taken here exactly once.
			synchronized(this)
			{
				pending = runWithoutLooper;
				runWithoutLooper = null;
			}
			if ( pending != null )
			{
				for(Runnable r : pending)
				{
					r.run();
				}
			}
			// endThread sets this to false, so a stop that comes before the loop starts makes the
			// thread exit here.
			if ( startUp )
			{
				Looper.loop();
				Log.e("ThreadController2", "exiting looper");
			}
			else
			{
				Log.e("ThreadController2", "stop command before looper started. exiting.");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Looper.loop();
		}
	}
	
	private boolean startUp = true;
	/**
	 * Quitting the looper makes Looper.loop return, which ends run(); clearing threadHandler first
	 * sends later addRunnable calls to the fallback path.
	 */
	public void endThread()
	{
		startUp = false;
		if ( threadHandler != null )
		{
			Handler h2 = threadHandler; 
			threadHandler = null;
			h2.getLooper().quit();
		}
	}
	
	public void addRunnable(Runnable r)
	{
		try
		{
			threadHandler.post(r);
		}
		catch(Exception ex)
		{
			synchronized(this)
			{
				Handler h = threadHandler;
				if ( h != null )
				{
					h.post(r);
					return;
				}
				if ( runWithoutLooper == null )
				{
					runWithoutLooper = new ArrayList<Runnable>();
				}
				runWithoutLooper.add(r);
			}
			Log.e("ThreadController2", "Warning: You have added a Runnable before the Thread was started! Runnable was added to an array and will be executed without a looper.");
			ex.printStackTrace();
		}
	}
}
