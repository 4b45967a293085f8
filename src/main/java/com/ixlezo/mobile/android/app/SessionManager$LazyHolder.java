package com.ixlezo.mobile.android.app;

/**
 * Creates a thread safe lazy initialization of {@link SessionManager}
 */
final class SessionManager$LazyHolder {
	/**
	 * Constructed on first read, after getInstance has stored the context the constructor needs.
	 */
	static final SessionManager INSTANCE = new SessionManager();

	private SessionManager$LazyHolder() {
		// Avoid instantiation
	}
}
