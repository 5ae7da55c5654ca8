package com.fenvetec.thread;

import java.util.LinkedList;

/**
 * Runs assigned tasks on a fixed number of worker threads. Done counts the tasks assigned and not
 * yet ended, queued or running.
 */
public class ThreadPool
{
	private LinkedList _tasks = new LinkedList();
	private Done _done = new Done();
	private boolean _stopped = false;

	public ThreadPool(int size)
	{
		for (int i = 0; i < size; i++)
			new Worker().start();
	}

	/**
	 * Queues a task for the next free worker. Does nothing once the pool is stopped.
	 */
	public synchronized void assign(Runnable task)
	{
		if (_stopped)
			return;
		_done.workerBegin();
		_tasks.addLast(task);
		notify();
	}

	/**
	 * Waits until every assigned task has ended, then ends the workers. After interrupt it only
	 * ends the workers, without waiting for the tasks still running.
	 */
	public void complete()
	{
		if (!isStopped())
			_done.waitDone();
		stop();
	}

	/**
	 * Drops the queued tasks and stops the pool; running tasks go on to their end.
	 */
	public synchronized void interrupt()
	{
		for (int i = _tasks.size(); i > 0; i--)
			_done.workerEnd();
		_tasks.clear();
		stop();
	}

	private synchronized boolean isStopped()
	{
		return _stopped;
	}

	private synchronized void stop()
	{
		_stopped = true;
		notifyAll();
	}

	/**
	 * @return the next task, or null when the pool is stopped
	 */
	private synchronized Runnable next()
	{
		while (_tasks.isEmpty() && !_stopped)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				return null;
			}
		}
		return _tasks.isEmpty() ? null : (Runnable) _tasks.removeFirst();
	}

	private class Worker extends Thread
	{
		Worker()
		{
			setDaemon(true);
		}

		public void run()
		{
			Runnable task;
			while ((task = next()) != null)
			{
				try
				{
					task.run();
				}
				catch (RuntimeException ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					_done.workerEnd();
				}
			}
		}
	}
}
