package com.evvelio.realvegas5;

/**
 * Dummy class to replace {@code android.util.Log}
 */
public class Log {

	private String tag;

	/**
	 * Every method is a no-op, and tag is never read.
	 */
	public Log(String tag) {
		this.tag = tag;
	}

	public void method() {
	}

	public void d(String message) {
	}

	public void e(String message) {
	}
}
