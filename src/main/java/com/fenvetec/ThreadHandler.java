package com.fenvetec;

import java.util.Vector;

public class ThreadHandler extends Thread	
{
	private ThreadGroup tg ;
	private int grpSize;
	/**
	 * Static, so each new handler rereads the settings file and replaces the limit for all
	 * handlers. If the stored value is not an Integer, the previous limit stays.
	 */
	private static int limit = 0;
	private static int threadRemain = 0 ;

	private Vector threadList = new Vector ( ) ;
	
	private static int activeThreads = 0 ; 
	/**
	 * Shared by all handlers, so add on any instance queues into this one list.
	 */
	private static Vector threadListBackup ;
	
	public ThreadHandler ( ThreadGroup tg , int grpSize )
	{
		try 
		{
			this.tg = tg ;
			this.grpSize = grpSize;
			
			// thread limit is read from the option settings file
			limit = ((Integer)ThreadControl.getInstance().retrieveOptionSettings ( )).intValue (  ) ;
		}
		catch ( Exception e ) {
			e.printStackTrace ( ) ;
		}
	}
	
	private static ThreadHandler oThreadHandler = null ; 
	
	public boolean isAllowed ( ) 
	{
		return ( this.tg.activeCount (  ) < limit  ? true : false ) ;
	}
	
	
	// Starts the queued threads, most recently added first, keeping at most
	// 'limit' of them active; loops until every queued thread has been started.

	public void run ()
	{
		try 
		{
			do {
				// Threads are taken from the end, at index threadRemain - 1, and removed, as
				// handlers running at once share the list. A slot is freed only when subThread is called.
				synchronized ( ThreadHandler.class ) {
				if ( threadRemain != 0 && activeThreads < limit ) {
					activeThreads++ ;
					( (Thread)threadListBackup.remove(threadRemain -1) ).start();
					threadRemain --;
				}
				}
			}
			while (threadRemain != 0);
		}
		catch ( Exception e ) {
			e.printStackTrace ( ) ;
		}
	}
	
	public void add ( Thread t ) 
	{
		synchronized ( ThreadHandler.class ) {
		if ( threadListBackup == null ) {
			threadListBackup = new Vector ( ) ;
		}

		threadListBackup.add ( t ) ;	
		threadList.add ( t ) ;
		threadRemain ++ ;
		}
	}
	
	public void subThread ( )
	{
		synchronized ( ThreadHandler.class ) { activeThreads-- ; }
	}
}
