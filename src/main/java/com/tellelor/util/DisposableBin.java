package com.tellelor.util;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the resources leased for a widget, to dispose them together. Once disposed, the bin
 * disposes what is put in it at once, until it is recycled.
 */
public class DisposableBin implements Disposable {
	private final List<Object> items = new ArrayList<Object>();
	private boolean disposed;

	public synchronized void put(Object o) {
		// Items are not kept after dispose, so a later dispose never disposes them twice.
		if (disposed)
			disposeItem(o);
		else
			items.add(o);
	}

	@Override
	public synchronized void dispose() {
		disposed = true;
		for (Object o : items)
			disposeItem(o);
		items.clear();
	}

	/**
	 * Makes a disposed bin collect again.
	 */
	public synchronized void recycle() {
		// Items put while the bin was disposed stay disposed and are not collected again.
		disposed = false;
	}

	private static void disposeItem(Object o) {
		// Objects that are not Disposable are accepted and simply dropped.
		if (o instanceof Disposable) ((Disposable) o).dispose();
	}
}
