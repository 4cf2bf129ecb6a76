/*
 * Wraps a URL in an Observer-backed AsyncTask; updateImage creates one, sets its event tag when
 * event is non-negative, and starts it.
 */
package com.yixia.videoeditor.util.http;

import java.net.URL;

public class ImageTask extends Observer.AsyncTask<URL, Integer>
{
	public ImageTask(Observer<Integer> ob)
	{
		super(ob);
	}

	private int event = 0;

	public void setEventTag(int event)
	{
		this.event = event;
	}

	@Override
	protected Integer doInBackground(URL... params)
	{
		// The result is the count of URLs passed, 1 when started by updateImage.
		return params.length;
	}

	public static ImageTask updateImage(URL url)
	{
		return updateImage(url, -1, null);
	}

	public static ImageTask updateImage(URL url, int event, Observer<Integer> observer)
	{

		ImageTask it = new ImageTask(observer);
		// The one-argument overload passes -1, so the event stays 0.
		if (event >= 0)
		{
			it.setEventTag(event);
		}
		it.execute(url);
		return it;
	}
}
