/*
 * Base class for cloud downloaders: subclasses implement downloadProc, and notifyProgress passes
 * progress plus the native handle jniHandler_, which stays 0 until setHandler runs, to native
 * code.
 */
package jp.co.ixmevo.watermelonlibrary;

public abstract class WMLAbstractCloudFileDownloader {

	static {
		System.loadLibrary("watermelon");
	}

	private long jniHandler_ = 0;


	private native void notifyProgressToJni(long jniHandler, float progress);

	protected abstract boolean downloadProc(String cloudPath);

	private long getHandler() {
		return jniHandler_;
	}

	private void setHandler(long jniHandler) {
		jniHandler_ = jniHandler;
	}

	protected void notifyProgress(float progress) {
		notifyProgressToJni(jniHandler_, progress);
	}

}
