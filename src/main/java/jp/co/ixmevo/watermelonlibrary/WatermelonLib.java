/*
 * Loads the native "watermelon" library and installs a process-wide cookie store that accepts
 * every cookie, then exposes one lazily created instance that wraps the native methods. initialize
 * must run first: it stores the application context, which many methods dereference, and hands the
 * APK, data, cache, files, music and movies paths to native code. Many wrappers call saveJniEnv
 * before their native call. The rest are Java helpers (reflective audio property lookup, media
 * scanning, typeface loading through an MD5-keyed cache file, an HTTP stream with manual
 * redirects) and many stubs that return fixed values.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * All state hangs off one instance guarded by lockObject. The static block runs once, on first use
 * of the class, so the library and cookie handler are in place before any native method can be
 * reached.
 */
@SuppressWarnings("unused")
public class WatermelonLib {
	static {
		// Must precede every native call; without it the native methods below fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("watermelon");
		
		// As the default CookieHandler, this store is used by every HttpURLConnection in the
		// process, including those from createHTTPStream, so cookies set by one response are sent
		// on later requests and redirect hops.
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	/**
	 * Ignores its argument and returns an empty string in every case.
	 */
	public static final String getLocaleValue(boolean aisprivacy) {
		return "";
	}
	
	/**
	 * Set by initialize to the application context and cleared by finalize; methods that read it
	 * need initialize to have run first.
	 */
	private static Context context_ = null;
	/**
	 * Read and written only under lockObject, so the body of initialize runs once per instance
	 * lifetime.
	 */
	private static boolean isInitialized_ = false;

	/**
	 * Creation happens inside the lock, so two racing callers cannot build two instances; both
	 * return the same object.
	 */
	public static WatermelonLib getInstance() {
		synchronized (lockObject) {
			if (instance == null) instance = new WatermelonLib();
		}
		return instance;
	}


	/**
	 * The flag is set before any native setup, so a second or concurrent call returns at once even
	 * if the first call is still working. The application context is kept rather than the caller's
	 * context, so a short-lived Activity is not retained.
	 */
	public void initialize(Context context) {
		synchronized (lockObject) {
			if (isInitialized_) return;
			isInitialized_ = true;
		}
		
		context_ = context.getApplicationContext();

		// Same order as the wrappers below: saveJniEnv runs before the other native calls on this
		// thread.
		saveJniEnv();
		// Passes the installed APK path and the app's private data directory.
		initializeJNIInstance(context_.getApplicationInfo().publicSourceDir,context_.getApplicationInfo().dataDir);
		// Passes, in order, the external cache directory, the internal files directory, and the
		// public Music and Movies directories.
		initializeLibrary(context.getApplicationContext().getExternalCacheDir().getAbsolutePath(),
				context.getApplicationContext().getFilesDir().getAbsolutePath(),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
	}

	/**
	 * When the instance is collected, the flag and context are reset under the lock and the native
	 * side is deinitialized; the finally block makes this happen even if super.finalize throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try	{
			super.finalize();
		}
		finally {
			synchronized (lockObject) {
				isInitialized_ = false;
				context_ = null;
				
				deinitializeJNIInstance();
			}
		}
	}
	
	/**
	 * ダウンロード用ログイン画面URLを取得します。
	 * @return intent
	 */
	public Intent loginForDownload() {
		// The native method yields a URL string; it is wrapped as an ACTION_VIEW intent for the
		// caller to start.
		return createIntentActionView(loginForDownloadUrlNative());
	}
	
	/**
	 * ログイン画面URLを取得します。
	 * @return intent
	 */
	public Intent getLoginIntent() {
		return createIntentActionView(loginUrlNative());
	}
	
	/**
	 * ログアウトに必要なURLを取得します。
	 * @return intent
	 */
	public Intent getLogoutIntent() {
		// The native logout step runs first, then the logout URL is fetched and wrapped the same
		// way as the login URLs.
		logoutNative();
		return createIntentActionView(logoutUrlNative());
	}
	
	/**
	 * 有効なアカウントかチェックします。
	 * @return 有効ならtrue、無効ならfalse
	 */
	public boolean isAvailableAccount() {
		return isAvailableAccountNative();
	}

	public void debugProc1() {
		debugProcNative1();
	}
	
	/**
	 * Any Exception from the native call is swallowed, so the caller cannot tell whether it
	 * succeeded.
	 */
	public void debugProc2(final String uri) {
		try {
			debugProcNative2(uri);
		}
		catch (Exception e) {
		}
	}

	public boolean checkSecretKey() {
		saveJniEnv();
		return checkSecretKeyNative();
	}
	
	public void writeServerLog(String in_mszMessage) {
		saveJniEnv();
		writeServerLogNative(in_mszMessage);
	}

	/**
	 * Lets code on another thread run saveJniEnv before native work that does not go through one
	 * of these wrappers.
	 */
	public void saveJniEnvOnCurrentThread() {
		saveJniEnv();
	}

    // Reads an AudioManager property through reflection; null if unavailable
    public final String audioManagerGetProperty (String property)
    {
        // "audio" is the system service name for AudioManager; each lookup or reflection failure
        // below ends in null instead of an exception.
        Object audioManager = context_.getSystemService ("audio");
        if (audioManager == null)
            return null;

        Method getPropertyMethod;
        try
        {
            // getMethod finds a public getProperty(String), including an inherited one, on the
            // runtime class.
            getPropertyMethod = audioManager.getClass().getMethod ("getProperty", String.class);
        }
        catch (SecurityException | NoSuchMethodException e)
        {
            return null;
        }

        if (getPropertyMethod == null)
            return null;

        try
        {
            // invoke returns Object, so the result is cast to String.
            return (String) getPropertyMethod.invoke (audioManager, property);
        }
        catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
        {
            return null;
        }
    }
	
    public final int setCurrentThreadPriority (int priority)
    {
        // myTid targets the calling thread; the value returned is read back after the set, so the
        // caller sees the priority in effect.
        android.os.Process.setThreadPriority (android.os.Process.myTid(), priority);
        return android.os.Process.getThreadPriority (android.os.Process.myTid());
    }

    public final Thread createNewThread (long threadId)
    {
        // The thread is created but not started; its run passes threadId to native runThread once
        // the caller starts it.
        return new JuceThread (threadId);
    }

    // Single-shot media file scanner
    private final class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        /**
         * Connecting in the constructor starts the sequence: onMediaScannerConnected scans the one
         * file, then onScanCompleted disconnects. The connection holds this object as its client,
         * so it stays reachable until the callbacks finish.
         */
        public SingleMediaScanner (Context context, String file)
        {
            this.file = file;
            msc = new MediaScannerConnection (context, this);
            msc.connect();
        }
        @Override
        public void onMediaScannerConnected() { msc.scanFile (file, null); }
        @Override
        public void onScanCompleted (String path, Uri uri) { msc.disconnect(); }
        private String file;
        private MediaScannerConnection msc;
    }
    /**
     * No reference is kept; the scanner runs and disconnects through its own callbacks.
     */
    public final void scanFile (String file)
    {
        new SingleMediaScanner (context_, file);
    }

    public final int getAndroidSDKVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
	/**
	 * Immutable pair of text and a maintenance flag, built by getServerInformationNative.
	 */
	public static class ServerInformation {
		public final String information;
		public final boolean maintenanceNow;
		public ServerInformation(String in_mszInfo, boolean in_mbNow) {
			information = in_mszInfo;
			maintenanceNow = in_mbNow;
		}
	}

	public List<String> getAvailableSerialcode() {
		saveJniEnv();
		// Arrays.asList returns a fixed-size list backed by the native array, so add or remove
		// throws UnsupportedOperationException.
		return Arrays.asList(getAvailableSerialcodesNative());
	}
	
	public ServerInformation getServerInformation(String in_mszDateString) {
		saveJniEnv();
		return getServerInformationNative(in_mszDateString);
	}
	
	public boolean checkUseAtJp() {
		saveJniEnv();
		return checkUseAtJpNative();
	}
	
	public int activateSerialcode(String in_mszSerialcode) {
		saveJniEnv();
		return activateSerialcodeNative(in_mszSerialcode);
	}

	public int updateActivatedUser(String in_mszUsername) {
		saveJniEnv();
		return updateActivatedUserNative(in_mszUsername);
	}
	
	public String hasUpdateVersion(String in_mszVersion) {
		saveJniEnv();
		return hasUpdateVersionNative(in_mszVersion);
	}
	
	public String getLirics(String in_mszID, String in_mszID2, String in_mszID3) {
		saveJniEnv();
		return getLiricsNative(in_mszID, in_mszID2, in_mszID3);
	}
	
	public void lyricsLog(String in_mszLog, String in_mszString1, String in_mszString2) {
		// Each null is replaced by an empty string before it reaches native code.
		if (in_mszLog == null) in_mszLog = "";
		if (in_mszString1 == null) in_mszString1 = "";
		if (in_mszString2 == null) in_mszString2 = "";
		saveJniEnv();
		lyricsLogNative(in_mszLog, in_mszString1, in_mszString2);
	}

	/**
	 * Unlike most wrappers, neither file-name method calls saveJniEnv before its native call.
	 */
	public String decryptFilename(String in_mszEncryptedName) {
		return decryptFileNameNative(in_mszEncryptedName);
	}
	public String encryptFileName(String in_mszEncryptedName) {
		return encryptFileNameNative(in_mszEncryptedName);
	}
	
	/**
	 * Any Throwable, such as a missing asset, makes this return null.
	 */
	public final Typeface getTypeFaceFromAsset(String assetName) {
		try
		{
			return Typeface.createFromAsset (context_.getResources().getAssets(), assetName);
		}
		catch (Throwable e)
		{
		}

		return null;
	}
	
        /**
         * Indexed by a 4-bit value 0 to 15 to get one uppercase hex digit.
         */
        protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

        /**
         * Each byte becomes two characters, high nibble first. Example: (byte)0xAB is -85; & 0xFF
         * gives 171, 171 >>> 4 = 10 gives 'A', 171 & 0xF = 11 gives 'B', so "AB". The mask
         * prevents sign extension from making the index negative.
         */
        public static String bytesToHex(byte[] bytes)
        {
               final char[] hexChars = new char[bytes.length * 2];

               for (int j = 0; j < bytes.length; ++j)
               {
                       final int v = bytes[j] & 0xFF;
                       hexChars[j * 2 + 0] = hexArray[v >>> 4];
                       hexChars[j * 2 + 1] = hexArray[v  & 0xF];
               }

               return new String(hexChars);
        }

        /**
         * Maps the 32-character hex MD5 of a byte array to the cache file written for it.
         */
        private final Map dataCache = new HashMap();

        /**
         * Deletes the file behind each map value; the map itself is not changed here.
         */
        private final void clearDataCache()
        {
                for (File cachedFile : (Collection<File>) dataCache.values())
                        cachedFile.delete();
        }


		/**
		 * Synchronized so two threads with the same bytes do not write the file at once. Identical
		 * data hashes to the same key and returns the existing File without rewriting. A new file
		 * is named "bindata_" plus the hash in the cache directory; any stale file of that name is
		 * deleted first. Any failure returns null.
		 */
		private final synchronized File getDataCacheFile (byte[] resourceData)
		{
				try
				{
						MessageDigest md5 = MessageDigest.getInstance("MD5");
						md5.update(resourceData);
						final String md5Hash = bytesToHex(md5.digest());

						if (dataCache.containsKey (md5Hash))
								return (File) dataCache.get (md5Hash);

						final File cachedFile = new File (context_.getCacheDir(), "bindata_" + md5Hash);
						cachedFile.delete();

						final OutputStream out = new FileOutputStream (cachedFile);
						try
						{
								// The finally block closes the stream even if the write fails; the
								// map entry is added only after a complete write, so a failed
								// write is never cached.
								out.write (resourceData, 0, resourceData.length);
						}
						finally
						{
								out.close();
						}
						dataCache.put (md5Hash, cachedFile);
						return cachedFile;
				}
				catch (Throwable e) {}

				return null;
		}

		/**
		 * Typeface.createFromFile needs a file, so the bytes are first written to the MD5-keyed
		 * cache file.
		 */
		public final Typeface getTypeFaceFromByteArray (byte[] resourceData)
		{
				try
				{
					File cachedFile = getDataCacheFile(resourceData);

					if (cachedFile != null)
							return Typeface.createFromFile (cachedFile);
				}
				catch (Exception e)
				{
					android.util.Log.e ("JUCE", e.toString());
				}

				return null;
		}
	
    /**
     * Fixed result: the screen saver is reported as never active.
     */
    public final boolean getScreenSaver()
    {
        return false;
    }

    public final boolean hasSystemFeature (String property)
    {
        return context_.getPackageManager().hasSystemFeature (property);
    }

    /**
     * Clipboard support is stubbed: reading always returns null and writing does nothing.
     */
    public final String getClipboardContent()
    {
        return null;
    }

    public final void setClipboardContent (String newText)
    {

    }

    /**
     * Both manager getters return null, so callers must handle a missing manager.
     */
    public BluetoothManager getAndroidBluetoothManager() {
        return null;
    }

    public MidiDeviceManager getAndroidMidiDeviceManager() {
        return null;
    }

    /**
     * Every method returns an empty array, empty string or null, so no MIDI device is ever listed
     * or opened.
     */
    public static class MidiDeviceManager {
        public String[] getJuceAndroidMidiInputDevices() { return new String[0]; }
        public String[] getJuceAndroidMidiOutputDevices() { return new String[0]; }
        public String getOutputPortNameForJuceIndex (int index) { return ""; }
        public String getInputPortNameForJuceIndex (int index) { return ""; }
        public Object openMidiInputPortWithJuceIndex (int index, long host) { return null; }
        public Object openMidiOutputPortWithJuceIndex (int index) { return null; }
    }

    /**
     * An inner class, so it needs an enclosing instance. Addresses are echoed back as their own
     * readable names, and pairing always reports false.
     */
    public class BluetoothManager {
        BluetoothManager() {}
        public String[] getMidiBluetoothAddresses() { return new String[0]; }
        public String getHumanReadableStringForBluetoothAddress (String address) { return address; }
        public boolean isBluetoothDevicePaired (String address) { return false; }
        public boolean pairBluetoothMidiDevice (String address) { return false; }
        public void unpairBluetoothMidiDevice (String address) {}
    }

    /**
     * No-op stubs; createNewView returns null, so no view is ever made.
     */
    public final void excludeClipRegion (Canvas canvas, float left, float top, float right, float bottom) {}
    public final void setScreenSaver (boolean enabled) {}
    public final ComponentPeerView createNewView (boolean opaque, long host) {return null;}
    public final void deleteView (ComponentPeerView view){}
    public final void postMessage (long message) {}
    public final void launchURL (String url) {}
    public final void showMessageBox (String title, String message, long nativeCallback) {}
    public final void showOkCancelBox (String title, String message, long nativeCallback) {}
    public final void showYesNoCancelBox (String title, String  message, long nativeCallback) {}
    /**
     * Static nested thread that keeps the value given to createNewThread and passes it to native
     * runThread on start.
     */
    private static class JuceThread extends Thread
    {
        public JuceThread (long threadPointer) { this.threadPointer = threadPointer; }
        @Override
        public void run() { runThread (threadPointer); }
        private long threadPointer;
        private native void runThread (long threadPointer);
    }
    /**
     * renderGlyph and createNativeSurfaceView are stubs that return null.
     */
    public void finish() {}
    public final int[] renderGlyph (char character, Paint paint, Matrix matrix, Rect clip) { return null; }
    public NativeSurfaceView createNativeSurfaceView (long windowHandle) {return null;}

    /**
     * Wraps an HttpURLConnection whose response has already arrived. The constructor writes the
     * status into statusCode[0], a one-element array used as an out-parameter, and appends the
     * headers to responseHeaders.
     */
    public static class HTTPStream
    {
            public HTTPStream (HttpURLConnection connection, int[] statusCode, StringBuffer responseHeaders) throws IOException
            {
                    this.connection = connection;

                    try
                    {
                            // getInputStream throws IOException for error statuses. The catch
                            // keeps going for codes of 400 or more and rethrows otherwise; the
                            // finally stores the status either way.
                            inputStream = new BufferedInputStream (this.connection.getInputStream ());
                    }
                    catch (final IOException e)
                    {
                            if (this.connection.getResponseCode () >= 400)
                                    inputStream = null;
                            else
                                    throw e;
                    }
                    finally
                    {
                            statusCode[0] = this.connection.getResponseCode();
                    }

                    // The stream set above is replaced: the error stream for status 400 or more,
                    // else the plain input stream, which is the one read uses.
                    if (statusCode[0] >= 400)
                            inputStream = this.connection.getErrorStream();
                    else
                            inputStream = this.connection.getInputStream();

                    // Each header becomes one line "Key: v1,v2\n". The entry with a null key, the
                    // status line, is skipped. Example: "Location: /next\n".
                    for (Map.Entry<String, List<String>> entry : this.connection.getHeaderFields ().entrySet ())
                    {
                            if (entry.getKey() != null && entry.getValue() != null)
                                    responseHeaders.append (entry.getKey () + ": " + TextUtils.join (",", entry.getValue()) + "\n");
                    }
            }

            /**
             * No end-of-stream tracking and no seeking: isExhausted and setPosition always return
             * false.
             */
            public final boolean isExhausted()
            {
                    return false;
            }

            public final long getPosition()
            {
                    return position;
            }

            public final long getTotalLength()
            {
                    // getContentLength returns -1 when the server sent no length.
                    return connection.getContentLength();
            }

            public final boolean setPosition (long newPosition)
            {
                    return false;
            }

            /**
             * Returns -1 with no stream. An IOException leaves bytesRead at 0, so the caller sees
             * 0 rather than an error. Only positive reads move position: 100 bytes read at 200
             * gives 300.
             */
            public final int read (byte[] buffer, int bytesToRead)
            {
                    if (inputStream == null)
                            return -1;

                    int bytesRead = 0;

                    try
                    {
                            bytesRead = inputStream.read (buffer, 0, bytesToRead);
                    }
                    catch (IOException e)
                    {
                    }

                    if (bytesRead > 0)
                            position += bytesRead;

                    return bytesRead;
            }

            /**
             * Close errors are ignored so the connection is still disconnected.
             */
            public final void release()
            {
                    try
                    {
                            if (inputStream != null)
                                    inputStream.close();
                    }
                    catch (IOException e)
                    {
                    }

                    connection.disconnect();
            }

            private HttpURLConnection connection;
            private InputStream inputStream;
            private long position;
    }

    /**
     * Each pass of the loop opens one connection; a followed redirect loops with the new URL, and
     * every failure path returns null.
     */
    public static final HTTPStream createHTTPStream (String address, boolean isPostToUse, byte[] postData,
                                                     String headers, int timeOutMs, int[] statusCode,
                                                     StringBuffer responseHeaders, int numRedirectsToFollow, String httpRequestCmd)
    {
            // Negative becomes 0, which HttpURLConnection treats as no timeout; 0 becomes the
            // 30000 ms default. Example: -5 gives no timeout, 0 gives 30 s, 5000 stays.
            if (timeOutMs < 0)
                    timeOutMs = 0;
            else if (timeOutMs == 0)
                    timeOutMs = 30000;

            // Split once and reapplied to every redirect hop.
            final String[] headerLines = headers.split("\n");
            String urlString = address;

            for (;;)
            {
                    final URL url;
                    final HttpURLConnection connection;

                    try
                    {
                            url = new URL (urlString);
                            // A malformed URL or an open failure returns null before any request
                            // is made.
                            connection = (HttpURLConnection) url.openConnection();

                            if (connection == null)
                                    return null;
                    }
                    catch (Throwable e)
                    {
                            return null;
                    }

                    try
                    {
                            // Automatic redirects are off, so 3xx responses come back here and the
                            // loop below follows them.
                            connection.setInstanceFollowRedirects (false);
                            connection.setConnectTimeout (timeOutMs);
                            connection.setReadTimeout (timeOutMs);

                            // headers - if not empty, this string is appended onto the headers that are used for the request. It must therefore be a valid set of HTML header directives, separated by newlines.

                            for (int i = 0; i < headerLines.length; ++i)
                            {
                                    // Only lines that split into exactly two parts are sent.
                                    // "Accept: text/html" sends a value with a leading space;
                                    // "Host: a:80" splits into three and is skipped.
                                    final String[] keyValue = headerLines[i].split (":");

                                    if (keyValue.length == 2)
                                            connection.setRequestProperty (keyValue[0], keyValue[1]);
                            }

                            // A TLS context initialized with nulls uses the default key managers,
                            // trust managers and random source. The cast relies on an https URL
                            // yielding an HttpsURLConnection.
                            if (urlString.startsWith("https:")) {
                                SSLContext ctx = SSLContext.getInstance("TLS");
                                ctx.init(null, null, null);

                                HttpsURLConnection httpsConn = (HttpsURLConnection)connection;
                                httpsConn.setSSLSocketFactory(ctx.getSocketFactory());
                            }

                            // An unknown method name makes setRequestMethod throw, which the outer
                            // catch turns into null.
                            connection.setRequestMethod (httpRequestCmd);

                            // A body is sent only when both conditions hold; chunked mode 0 picks
                            // the default chunk size. The body is written before HTTPStream reads
                            // the response.
                            if (isPostToUse && postData != null)
                            {
                                    connection.setDoOutput (true);
                                    connection.setChunkedStreamingMode (0);

                                    OutputStream out = connection.getOutputStream();
                                    out.write (postData);
                                    out.flush();
                            }

                            final HTTPStream httpStream = new HTTPStream (connection, statusCode, responseHeaders);

                            // Process redirect & continue as necessary
                            final int status = statusCode[0];

                            // Pre-decrement: a count of 2 allows two hops; 0 allows none because
                            // it becomes -1. Only 301, 302, 303 and 307 are followed.
                            if (--numRedirectsToFollow >= 0
                                    && (status == 301 || status == 302 || status == 303 || status == 307))
                            {
                                    // Assumes only one occurrence of "Location"
                                    final int pos1 = responseHeaders.indexOf ("Location:") + 10;
                                    final int pos2 = responseHeaders.indexOf ("\n", pos1);

                                    if (pos2 > pos1)
                                    {
                                            final String newLocation = responseHeaders.substring (pos1, pos2);

                                            // Resolving against the current URL turns a relative
                                            // Location such as "/b" into a full URL.
                                            final URL baseUrl = new URL (urlString);
                                            final URL newUrl = new URL (baseUrl, newLocation);
                                            final String newUrlString = newUrl.toString();

                                            // A redirect to the same URL is not followed, and that
                                            // response is returned. Otherwise the old stream is
                                            // released and the header buffer emptied, so the next
                                            // hop's headers do not mix with this one's.
                                            if (!newUrlString.equals (urlString))
                                            {
                                                    httpStream.release();
                                                    urlString = newUrlString;
                                                    responseHeaders.delete (0, responseHeaders.length());  // empty the buffer
                                                    continue;
                                            }
                                    }
                            }

                            return httpStream;
                    }
                    catch (Throwable e) {}

                    // Reached when any step above throws; the connection is dropped and null
                    // returned.
                    connection.disconnect();
                    return null;
            }
    }
    
	/**
	 * Uri.parse does not validate, so whatever string the native side returns becomes the intent's
	 * data.
	 */
	private Intent createIntentActionView(final String in_mszURI) {
		Uri uri = Uri.parse(in_mszURI);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

    /**
     * Implemented in the library loaded by the static initializer and reached only through the
     * wrappers above.
     */
    private native void logoutNative();
    private native String loginForDownloadUrlNative();
    private native String loginUrlNative();
    private native String logoutUrlNative();
    private native boolean isAvailableAccountNative();
    private native void debugProcNative1();
    private native void debugProcNative2(String url);
    private native String decryptFileNameNative(String in_mszEncrypt);
    private native String encryptFileNameNative(String in_mszEncrypt);
    private native boolean checkSecretKeyNative();
    private native String[] getAvailableSerialcodesNative();
    private native ServerInformation getServerInformationNative(String in_mszDateString);
    private native boolean checkUseAtJpNative();
    private native int activateSerialcodeNative(String in_mszSerialcode);
    private native int updateActivatedUserNative(String in_mszSerialCode);
    private native String hasUpdateVersionNative(String in_mszVersion);
    private native String getLiricsNative(String in_mszURI, String in_mszURI2, String in_mszURI3);
    private native void lyricsLogNative(String in_mszLog, String in_mszString1, String in_mszString2);
    private native void writeServerLogNative(String in_mszMessage);
	private native void initializeJNIInstance(String in_mszPacketCodePath, String in_mszAppName);
	private native void initializeLibrary(String in_mszCachePath, String in_mszDataPath, String in_mszMusicPath, String in_mszVideoPath);
	private native void deinitializeJNIInstance();
    private native void saveJniEnv();

	/**
	 * Private, so instances come only from getInstance.
	 */
	private WatermelonLib() {}

	/**
	 * Written only inside the lock in getInstance.
	 */
	private static WatermelonLib instance = null;
	private final static  Object lockObject = new Object();
	
	/**
	 * The native pointer is ignored and getNativeSurface always returns null.
	 */
	public static class NativeSurfaceView extends SurfaceView
    {
        NativeSurfaceView (Context context, long nativeSurfacePointer)
        {
            super (context);
        }

        public Surface getNativeSurface() { return null;}
    }

    /**
     * Stub view: containsPoint is always true, isVisible always false, createGLView returns null,
     * and the other methods do nothing.
     */
    public final class ComponentPeerView  extends ViewGroup
    {
        public ComponentPeerView (Context context, boolean opaque, long host)
        {
            super (context);
        }

        @Override
        protected void onLayout (boolean changed, int left, int top, int right, int bottom) {}
        public boolean containsPoint (int x, int y) {return true;}
        public void setViewName (String newName) {}
        public final void onPause() {}
        public final void onResume() {}
        public void setVisible (boolean b) {}
        public boolean isVisible () {return false;}
        public void showKeyboard (String type) {}

        public Object createGLView() {
            return null;
        }
    }
}
