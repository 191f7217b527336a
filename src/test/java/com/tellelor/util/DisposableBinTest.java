/*
 * Checks that dispose runs each held Disposable once however often it is called and ignores other
 * objects. Anything put in afterwards is disposed at once, and recycle makes the bin hold items
 * again until its next dispose.
 */
package com.tellelor.util;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Disposable;

import org.junit.Test;

public class DisposableBinTest {
	private static class Counted implements Disposable {
		int disposed;

		@Override
		public void dispose() {
			disposed++;
		}
	}

	@Test
	public void disposesOnceAndDisposesLateItemsUntilRecycled() {
		DisposableBin bin = new DisposableBin();
		Counted a = new Counted();
		bin.put(a);
		bin.put("not disposable");

		bin.dispose();
		bin.dispose();
		assertEquals(1, a.disposed);

		Counted late = new Counted();
		bin.put(late);
		assertEquals(1, late.disposed);

		bin.recycle();
		Counted kept = new Counted();
		bin.put(kept);
		assertEquals(0, kept.disposed);
		bin.dispose();
		assertEquals(1, kept.disposed);
	}
}
