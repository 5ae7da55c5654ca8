package gui.ati.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread.
 * Subclasses override construct(), and finished() if they have something to show afterwards.
 */
public abstract class SwingWorker
{
	// Read and written without the worker's lock: subclasses hold it in a synchronized construct().
	private volatile Thread thread = null;

	/**
	 * The work, run on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Runs on the event dispatch thread once construct() has returned.
	 */
	public void finished()
	{
	}

	/**
	 * Starts a new thread for construct().
	 */
	public void start()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					construct();
				}
				finally
				{
					thread = null;
				}
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finished();
					}
				});
			}
		});
		thread = t;
		t.start();
	}

	/**
	 * Interrupts the worker thread, if it is still running.
	 */
	public void interrupt()
	{
		Thread t = thread;
		if (t != null)
			t.interrupt();
	}
}
