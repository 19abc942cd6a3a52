/* Stand-in for the sign-in service's client (MSDK): a lazily created single instance. */
package com.tencent.msdk;

public abstract class Singleton<T> {
	private T instance;

	protected abstract T create();

	public final synchronized T get() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}
}
