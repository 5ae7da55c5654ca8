/*
 * Tracks active worker threads with a monitor. Workers call workerBegin and workerEnd, while
 * callers block in waitBegin until a worker has started and in waitDone until the count drops to
 * zero. An interrupt ends either wait early and silently.
 */
package com.fenvetec.thread;

public class Done 
{
	private int _activeThreads = 0; 
	private boolean _started = false;

	public synchronized void waitDone() 
	{
		try 
		{       
			while (_activeThreads > 0) 
				wait();
		} 
		catch (InterruptedException ex) 
		{ }
	}
	
	public synchronized void waitBegin() 
	{
		try 
		{       
			while (!_started) 
				wait();
		} 
		catch (InterruptedException ex) 
		{ } 
	} 
	
	public synchronized void workerBegin() 
	{
		_activeThreads++;
	    _started = true;
	    notifyAll();
	} 
	
	public synchronized void workerEnd() 
	{
		_activeThreads--;
		notifyAll();
	}
	
	public synchronized void reset() 
	{
		// Only the counter is cleared; _started stays true once set.
		_activeThreads = 0;
	}
}
