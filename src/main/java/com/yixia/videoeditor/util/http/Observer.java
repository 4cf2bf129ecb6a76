/*
 * Keeps lists of callbacks per integer event and runs those registered for an event when it is
 * fired. Both fire methods copy the list under the table's lock and run the callbacks after
 * releasing it, so a callback may register or unregister, as the registerOnce wrapper does,
 * without changing the list being iterated. The nested AsyncTask turns progress updates into fire
 * calls on the UI thread. After releaseObjects sets the table to null, register, unregister and
 * fire do nothing.
 */
package com.yixia.videoeditor.util.http;

import android.util.Log;

import java.util.Hashtable;
import java.util.Vector;

public class Observer<T>
{
	private static final String logTag = "observer";
	private Hashtable<Integer, Vector<Callback>> callbacks = new Hashtable<Integer, Vector<Callback>>();

	public void fire(Integer params)
	{
		if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, params + " fired");
		Vector<Callback> toRun = new Vector<Callback>();
		Hashtable<Integer, Vector<Callback>> map = callbacks;
		if (map != null) synchronized (map)
		{
			if (map.get(params) != null)
			{
				Vector<Callback> cbs = map.get(params);
				toRun.addAll(cbs);
			}
		}
		for (Callback cb : toRun)
		{
			if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, "call " + cb);
			// This variant passes null as the argument to each callback.
			cb.run(null);
		}
	}

	public void fire(Integer params, Object arg)
	{
		if (callbacks != null)
		{
			Vector<Callback> toRun = new Vector<Callback>();
			synchronized (callbacks)
			{
				if (callbacks.get(params) != null)
				{
					Vector<Callback> cbs = callbacks.get(params);
					toRun.addAll(cbs);
				}
			}
			for (Callback cb : toRun)
			{
				cb.run(arg);
			}
		}
	}

	public void register(Integer event, Callback callback)
	{
		if (callbacks != null)
		{
			if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, "register " + event + " with " + callback);
			synchronized (callbacks)
			{
				// The same callback may be added more than once; each copy runs on every fire, and
				// unregister removes one copy.
				if (!callbacks.containsKey(event)) callbacks.put(event, new Vector<Callback>());
				callbacks.get(event).add(callback);
			}
		}
	}

	public void registerOnce(final Integer event, final Callback callback)

	{
		if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, "register " + event + " once with " + callback);
		register(event, new Callback()
		{
			@Override
			public void run(Object arg)
			{
				// Unregistering before calling the callback means a fire made from inside it no
				// longer reaches this wrapper.
				Observer.this.unregister(event, this);
				callback.run(arg);
			}
		});
	}

	public void unregister(Integer event, Callback callback)
	{
		if (callbacks != null)
		{
			if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, "unregister " + event + " with " + callback);
			synchronized (callbacks)
			{

				if (callbacks.get(event) != null)
				{
					Vector<Callback> cbs = callbacks.get(event);
					if (cbs != null) cbs.remove(callback);
				}
			}
		}
	}

	public interface Callback
	{
		public void run(Object o);
	}

	public void releaseObjects()
	{
		callbacks.clear();
		callbacks = null;
	}

	/**
	 * The type parameter named Integer hides java.lang.Integer inside this class, which is why
	 * onProgressUpdate casts to java.lang.Integer.
	 */
	public abstract static class AsyncTask<Params, Integer> extends android.os.AsyncTask<Params, Object, Integer>
	{

		public AsyncTask(Observer<Integer> observer)
		{
			this.observer = observer;
		}

		public void setObserver(Observer<Integer> observer)
		{
			this.observer = observer;
		}

		Observer<Integer> observer;

		abstract protected Integer doInBackground(Params... params);

		@Override
		protected void onProgressUpdate(Object... params)
		{
			// Progress values are read as the event id first and an optional argument second, in
			// the order given to publishProgress.
			if (params.length > 1)
			{
				if (observer != null) observer.fire((java.lang.Integer) params[0], params[1]);
			}
			else
			{
				if (observer != null) observer.fire((java.lang.Integer) params[0]);
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
		}

	}

}
