/*
 * Displays a song's lyrics in a vertical scroll view and keeps them in step with a
 * MediaPlayerControl. setSong or setLyrics converts the lyrics into a LyricsData, which turns the
 * plain, per-line and per-word formats into one shape: words per line with start/end time pairs.
 * It then builds one LyricLineView per line inside linesLayout. Once startRefresh is called,
 * refreshHandler polls the player, passes the position to setPosition, and reschedules itself
 * after a delay taken from the nearest word or line boundary. setPosition highlights each line and
 * scrolls the current one into view; tapping a line twice seeks the player there.
 */
package jp.welmerex.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;

public class SpLyricsView extends ScrollView {
	/**
	 * Exists only while a first tap is waiting for a possible second tap; its delayed message
	 * resets the tap state and clears this field.
	 */
	private Handler pendingClickHandler;

	/**
	 * Shows one lyric line as two TextViews stacked in a FrameLayout. The highlight copy is drawn
	 * over the normal copy and clipped by width to show how far the singing has progressed.
	 */
	private static class LyricLineView extends FrameLayout {
		/**
		 * baseType is the format the data was loaded as; displayType is the format currently used
		 * to render, and setDisplayType limits it by baseType.
		 */
		public LyricsFormat baseType;
		public LyricsFormat displayType;
		public int endTime;
		public TextView highlightText;
		public TextView normalText;
		public int startTime;
		/**
		 * Flattened pairs, one per word: [start0, end0, start1, end1, ...], so word i's times are
		 * at 2*i and 2*i+1.
		 */
		public int[] wordTimes;
		public String[] words;

		public LyricLineView(Context context, LyricsData data, int wordIndex) {
			super(context, null);
			baseType = data.type;
			displayType = baseType;
			String[] line = data.lines[wordIndex];
			words = line;
			wordTimes = data.wordTimes[wordIndex];
			startTime = data.lineStarts[wordIndex];
			endTime = data.lineEnds[wordIndex];
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
			String text = "";
			// Joins the words with no separator, so ["Hel", "lo"] becomes "Hello"; both TextViews
			// show this same string.
			for (String str : words) {
				text = new StringBuilder(String.valueOf(text)).append(str).toString();
			}
			TextView textView = new TextView(context);
			normalText = textView;
			textView.setTextColor(-2039584);
			normalText.setEllipsize(null);
			normalText.setSingleLine();
			normalText.setShadowLayer(0.0f, 0.0f, 0.0f, -16777216);
			normalText.setText(text);
			addView(normalText, params);
			TextView textView2 = new TextView(context);
			highlightText = textView2;
			textView2.setTextColor(-16711681);
			highlightText.setEllipsize(null);
			highlightText.setSingleLine();
			highlightText.setText(text);
			// Visibility 8 is View.GONE; the highlight stays hidden until updateProgress finds the
			// timestamp inside this line.
			highlightText.setVisibility(8);
			addView(highlightText, params);
		}

		public void setHighlightVisible(boolean visible) {
			highlightText.setVisibility(visible ? 0 : 8);
		}

		public void setNormalColor(int color) {
			normalText.setTextColor(color);
		}

		/**
		 * The requested format is used only when it does not come after baseType in LyricsFormat's
		 * declaration order; otherwise the line falls back to its own baseType.
		 */
		public void setDisplayType(LyricsFormat format) {
			if (format == displayType) {
				return;
			}
			if (baseType.compareTo(format) >= 0) {
				displayType = format;
			} else {
				displayType = baseType;
			}
		}

		public void setShadow(float radius, float dx, float dy, int shadowColor) {
			normalText.setShadowLayer(radius, dx, dy, shadowColor);
		}

		public void setHighlightColor(int color) {
			highlightText.setTextColor(color);
		}

		public void setColors(int normalColor, int highlightColor) {
			setNormalColor(normalColor);
			setHighlightColor(highlightColor);
		}

		public void setTypefaceStyle(Typeface tf, int style) {
			normalText.setTypeface(tf, style);
			highlightText.setTypeface(tf, style);
		}

		public void setTypeface2(Typeface tf) {
			normalText.setTypeface(tf);
			highlightText.setTypeface(tf);
		}

		public void setTextSizeWithUnit(int unit, float size) {
			normalText.setTextSize(unit, size);
			highlightText.setTextSize(unit, size);
		}

		/**
		 * Returns -1 if the timestamp is before this line, 1 if after it, and 0 if inside it. TXT
		 * lines always return 0 and never highlight. The caller setPosition treats 0 as the
		 * current line.
		 */
		public int updateProgress(int timestamp) {
			if (displayType == LyricsFormat.TXT) {
				setHighlightVisible(false);
				return 0;
			} else if (timestamp < startTime) {
				setHighlightVisible(false);
				return -1;
			} else if (timestamp > endTime) {
				setHighlightVisible(false);
				return 1;
			} else {
				// Flag 1 is Paint.ANTI_ALIAS_FLAG; the paint copies the highlight's text size so
				// that measured widths match what is drawn.
				Paint paint = new Paint(1);
				paint.setTextSize(highlightText.getTextSize());
				if (displayType == LyricsFormat.WSY) {
					int wordCount = words.length;
					String prefix = "";
					String last = "";
					float remainRatio = 0.0f;
					int i = 0;
					// Walks the words in order. Words already finished are added to prefix. The
					// loop stops at the first word that has not started yet, or at the word in
					// progress, which it records with the fraction of it already sung.
					while (true) {
						if (i < wordCount) {
							int startPos = wordTimes[(i * 2) + 0];
							int endPos = wordTimes[(i * 2) + 1];
							if (startPos > timestamp) {
								break;
							}
							String word = words[i];
							if (timestamp > endPos) {
								prefix = new StringBuilder(String.valueOf(prefix)).append(word).toString();
								i++;
							} else {
								// Example: for words "ab" [0,100] and "cd" [100,300] at timestamp
								// 200, "ab" is finished, so prefix is "ab". "cd" is in progress,
								// so remainRatio = (200-100)/(300-100) = 0.5.
								remainRatio = ((float) (timestamp - startPos)) / ((float) (endPos - startPos));
								last = word;
								break;
							}
						} else {
							break;
						}
					}
					float prefixLen = paint.measureText(prefix);
					// Pixel width of the partial word: the width of prefix+last minus the width of
					// prefix, scaled by remainRatio and truncated to an int. Added to prefixLen,
					// this sets how wide the highlight overlay is cut.
					float word2Len = (float) ((int) ((paint.measureText(new StringBuilder(String.valueOf(prefix)).append(last).toString()) - prefixLen) * remainRatio));
					highlightText.setEllipsize(null);
					highlightText.setWidth((int) (prefixLen + word2Len));
				} else {
					// Outside WSY display the width limits are removed, so the whole line is
					// highlighted while it is current.
					highlightText.setMinWidth(0);
					highlightText.setMaxWidth(Integer.MAX_VALUE);
				}
				setHighlightVisible(true);
				return 0;
			}
		}
	}

	/**
	 * Holds lyrics of any format as parallel arrays indexed by line: words, flattened word time
	 * pairs, and line start and end times.
	 */
	private static class LyricsData {
		public int[] lineEnds;
		public int[] lineStarts;
		public String[][] lines;
		public LyricsFormat type;
		public int[][] wordTimes;

		public LyricsData(Lyrics data) {
			load(data);
		}

		/**
		 * Drops the arrays but keeps type; after this, setPosition skips its work because
		 * wordTimes is null.
		 */
		public void clear() {
			wordTimes = null;
			lineStarts = null;
			lineEnds = null;
			lines = null;
		}

		/**
		 * Casts data to the subclass matching data.type; any type other than LSY and WSY is read
		 * as plain lines.
		 */
		public void load(Lyrics data) {
			type = data.type;
			if (type == LyricsFormat.LSY) {
				loadLsy((LsyLyrics) data);
			} else if (type == LyricsFormat.WSY) {
				loadWsy((WsyLyrics) data);
			} else {
				loadTxt(data);
			}
		}

		/**
		 * Each line becomes a single "word" that runs from its own start time to the next line's
		 * start time.
		 */
		public void loadLsy(LsyLyrics lyrics) {
			int lineCount = lyrics.lineStartTimes.length;
			lines = new String[lineCount][];
			wordTimes = new int[lineCount][];
			lineStarts = new int[lineCount];
			lineEnds = new int[lineCount];
			for (int i = 0; i < lineCount; i++) {
				lines[i] = new String[1];
				lines[i][0] = lyrics.lines[i];
				wordTimes[i] = new int[2];
				wordTimes[i][0] = lyrics.lineStartTimes[i];
				if (i < lineCount - 1) {
					wordTimes[i][1] = lyrics.lineStartTimes[i + 1];
				} else {
					// The last line has no successor, so its end is Integer.MAX_VALUE and it stays
					// current until new lyrics are loaded.
					wordTimes[i][1] = Integer.MAX_VALUE;
				}
				lineStarts[i] = wordTimes[i][0];
				lineEnds[i] = wordTimes[i][1];
			}
		}

		/**
		 * Plain lines get zero times; since updateProgress returns early for TXT display, these
		 * times only matter if a TXT line is shown in another mode.
		 */
		public void loadTxt(Lyrics lyrics) {
			int lineCount = lyrics.lines.length;
			lines = new String[lineCount][];
			wordTimes = new int[lineCount][];
			lineStarts = new int[lineCount];
			lineEnds = new int[lineCount];
			for (int i = 0; i < lineCount; i++) {
				lines[i] = new String[1];
				lines[i][0] = lyrics.lines[i];
				wordTimes[i] = new int[2];
				wordTimes[i][0] = 0;
				wordTimes[i][1] = 0;
				lineStarts[i] = wordTimes[i][0];
				lineEnds[i] = wordTimes[i][1];
			}
		}

		/**
		 * Copies each timed word's text and times into the flattened pairs. A line with no words
		 * keeps lineStarts 0 and does not set the previous line's end.
		 */
		public void loadWsy(WsyLyrics lyrics) {
			int lineCount = lyrics.lineTimes.length;
			lines = new String[lineCount][];
			wordTimes = new int[lineCount][];
			lineStarts = new int[lineCount];
			lineEnds = new int[lineCount];
			for (int i = 0; i < lineCount; i++) {
				int wordCount = lyrics.words[i].length;
				lines[i] = new String[wordCount];
				wordTimes[i] = new int[(wordCount * 2)];
				for (int j = 0; j < wordCount; j++) {
					WsyLyrics.TimedWord timedWord = lyrics.words[i][j];
					lines[i][j] = timedWord.text;
					wordTimes[i][(j * 2) + 0] = timedWord.startTime;
					wordTimes[i][(j * 2) + 1] = timedWord.endTime;
					// A line ends where the next one starts
					if (j == 0) {
						lineStarts[i] = timedWord.startTime;
						if (i > 0) {
							lineEnds[i - 1] = lineStarts[i];
						}
					}
					// Only the final word of the final line sets the last line's end; every other
					// line's end is written when the following line's first word is read.
					if (i == lineCount - 1 && j == wordCount - 1) {
						lineEnds[i] = wordTimes[i][(j * 2) + 1];
					}
				}
			}
		}
	}

	/**
	 * Millisecond offset added to the player position before it is passed to setPosition, in both
	 * the refresh loop and the one-shot position update.
	 */
	private int additionalRefreshPosition;
	private LinearLayout contentLayout;
	private int focusLineIndex;
	private FrameLayout footerLayout;
	private int gravity;
	private FrameLayout headerLayout;
	private Handler refreshHandler;
	/**
	 * True until startRefresh; while true, scheduleRefresh queues nothing, which ends the polling
	 * loop.
	 */
	private boolean refreshPaused;
	private int highlightColor;
	private LinearLayout.LayoutParams lineLayoutParams;
	private LinearLayout linesLayout;
	/**
	 * Index of the line last scrolled to, or -1 so that the next current line always triggers a
	 * scroll.
	 */
	private int lastFocusLineIndex;
	private LyricsData lyricsData;
	private LyricsFormat lyricsMode;
	private MediaController.MediaPlayerControl mediaPlayer;
	private int shadowColor;
	private float shadowDx;
	private float shadowDy;
	private float shadowRadius;
	private Song song;
	/**
	 * Divides a word's remaining time in getNextWsyDelayMills, giving about five refreshes across
	 * the rest of a word.
	 */
	private int speedDivisor;
	private float textSize;
	private int textColor;
	private int textStyle;
	private Typeface typeface;
	/**
	 * Set by the first drag move; while true, setFocusOnLine does not auto-scroll. It is cleared
	 * by a tap or by loading new lyrics.
	 */
	private boolean userScrolling;
	private View.OnTouchListener touchListener;
	private OnClickListener lineClickListener;
	/**
	 * Counts taps within the 500 ms window set up by lineClickListener; it is 0 or 1 between taps.
	 */
	private int clickCount;

	/**
	 * Returns the number of milliseconds until the next refresh. It falls back to 500 when there
	 * is no player, it is not playing, its duration is unknown, or no lyrics are loaded.
	 */
	private long computeRefreshDelay() {
		long timestamp = 0;
		long duration = 0;
		boolean playing = false;
		if (mediaPlayer != null) {
			timestamp = (long) mediaPlayer.getCurrentPosition();
			duration = (long) mediaPlayer.getDuration();
			playing = mediaPlayer.isPlaying();
		}
		if (timestamp < 0 || duration <= 0 || !playing || !hasLyrics()) {
			return 500;
		}
		// Word-level refresh runs only when both the data and the chosen mode are WSY. Every other
		// mix of LSY and WSY refreshes per line, and TXT data or TXT mode only polls every 500 ms.
		if (lyricsData.type == LyricsFormat.WSY && lyricsMode == LyricsFormat.WSY) {
			return refreshWsy(timestamp);
		}
		if (lyricsData.type == LyricsFormat.WSY && lyricsMode == LyricsFormat.LSY) {
			return refreshLsy(timestamp);
		}
		if (lyricsData.type == LyricsFormat.LSY && (lyricsMode == LyricsFormat.WSY || lyricsMode == LyricsFormat.LSY)) {
			return refreshLsy(timestamp);
		}
		return 500;
	}

	/**
	 * Scans all words for one whose [start, end) range contains the position. The inner loop stops
	 * at the first match in a line, but a later line with a match overwrites the delay. It returns
	 * 50 when no word matches.
	 */
	private long getNextWsyDelayMills() {
		long timestamp = (long) mediaPlayer.getCurrentPosition();
		int lineCount = lyricsData.wordTimes.length;
		long delay = 50;
		for (int i = 0; i < lineCount; i++) {
			int[] wordTimes = lyricsData.wordTimes[i];
			for (int j = 0, len = wordTimes.length; j < len; j += 2) {
				int startTime = wordTimes[j];
				int endTime = wordTimes[j + 1];
				if (startTime <= timestamp && timestamp < (long) endTime) {
					// Example: position 1230 inside a word ending at 1330 gives (1330-1230)/5 = 20
					// ms.
					delay = (((long) endTime) - timestamp) / ((long) speedDivisor);
					break;
				}
			}
		}
		return delay;
	}

	/**
	 * Same scan as the word version, but it waits the full time left in the matching pair and
	 * falls back to 200 ms.
	 */
	private long getNextLsyDelayMills() {
		long timestamp = (long) mediaPlayer.getCurrentPosition();
		int lineCount = lyricsData.wordTimes.length;
		long delay = 200;
		for (int i = 0; i < lineCount; i++) {
			int[] wordTimes = lyricsData.wordTimes[i];
			for (int j = 0, len = wordTimes.length; j < len; j += 2) {
				int startTime = wordTimes[j];
				int endTime = wordTimes[j + 1];
				if (startTime <= timestamp && timestamp < (long) endTime) {
					delay = ((long) endTime) - timestamp;
					break;
				}
			}
		}
		return delay;
	}

	public SpLyricsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// What 1 drives the repeating refresh loop. What 3 is a single position update used after
		// lyrics or the mode change, and it does not reschedule.
		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				long delay;
				switch (msg.what) {
					case 1:
						delay = computeRefreshDelay();
						scheduleRefresh(delay);
						break;
					case 3:
						if (mediaPlayer != null) {
							setPosition(additionalRefreshPosition + mediaPlayer.getCurrentPosition());
							return;
						}
						break;
				}
				return;
			}
		};
		speedDivisor = 5;
		gravity = 3;
		shadowColor = -16777216;
		shadowDx = 0.0f;
		shadowDy = 0.0f;
		shadowRadius = 0.0f;
		textColor = -2039584;
		highlightColor = -16711681;
		textStyle = -1;
		lyricsMode = LyricsFormat.WSY;
		additionalRefreshPosition = 0;
		// Nothing refreshes until startRefresh is called, even when a player is set.
		refreshPaused = true;
		touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Action 2 is MotionEvent.ACTION_MOVE. Only the first move of a drag is consumed,
				// to mark userScrolling; later moves return false so the ScrollView scrolls
				// normally.
				if (userScrolling || event.getAction() != 2) {
					return false;
				}
				userScrolling = true;
				return true;
			}
		};
		// A single tap refocuses the current line after a delay; a second tap within it seeks to the tapped line
		lineClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v != null && lyricsData != null && lyricsData.lineStarts != null) {
					int index = ((Integer) v.getTag()).intValue();
					if (index >= lyricsData.lineStarts.length) {
						return;
					}
					// The first tap only arms the delayed reset. The index check above keeps a
					// stale tag from indexing past lineStarts.
					if (clickCount == 0) {
						clickCount++;
						pendingClickHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								userScrolling = false;
								setFocusOnLine(focusLineIndex);
								clickCount = 0;
								pendingClickHandler.removeMessages(0);
								pendingClickHandler = null;
							}
						};
						pendingClickHandler.sendEmptyMessageDelayed(0, 500);
						return;
					}
					// A second tap within 500 ms cancels the pending reset, so the tap is handled
					// as a seek instead.
					if (pendingClickHandler != null) {
						pendingClickHandler.removeMessages(0);
						pendingClickHandler = null;
					}
					// Seeking also restarts playback and the refresh loop when the player was
					// paused, so the highlight follows the new position.
					if (canSync()) {
						mediaPlayer.seekTo(lyricsData.lineStarts[index]);
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start();
							startRefresh();
						}
					}
					clickCount = 0;
					userScrolling = false;
				}
			}
		};
		setSmoothScrollingEnabled(true);
		setVerticalScrollBarEnabled(false);
		setOnTouchListener(touchListener);
		userScrolling = false;
		// The attribute indexes come from StyleableAttrs.SpLyricsView. Values read here are
		// applied after the loop because they must be set before the line views are created.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SpLyricsView);
		int textAlign = -1;
		int fam = -1;
		int alignment = -1;
		int modeIndex = -1;
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
				case 0: // text size
					textAlign = a.getDimensionPixelSize(attr, textAlign);
					break;
				case 1: // typeface family
					fam = a.getInt(attr, fam);
					break;
				case 2: // text style
					alignment = a.getInt(attr, alignment);
					break;
				case 3:
					gravity = a.getInt(attr, 3);
					break;
				case 4:
					shadowColor = a.getColor(attr, -16777216);
					break;
				case 5:
					shadowDx = a.getFloat(attr, 0.0f);
					break;
				case 6:
					shadowDy = a.getFloat(attr, 0.0f);
					break;
				case 7:
					shadowRadius = a.getFloat(attr, 0.0f);
					break;
				case 8:
					textColor = a.getColor(attr, -2039584);
					break;
				case 9:
					highlightColor = a.getColor(attr, -16711681);
					break;
				case 10: // lyrics mode
					modeIndex = a.getInt(attr, modeIndex);
					break;
			}
		}
		a.recycle();
		// The size is read with getDimensionPixelSize, so -1 means it was not given. The default
		// is 14 in sp (unit 2), and a given size is applied in pixels (unit 0). linesLayout is
		// still null here, so no rebuild is triggered.
		if (textAlign < 0) {
			setTextSize(14.0f);
		} else {
			setTextSizeWithUnit(0, (float) textAlign);
		}
		setFontStyle(fam, alignment);
		setLyricsModeByIndex(modeIndex);
		lineLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		// Builds the hierarchy ScrollView > contentLayout (vertical, MATCH_PARENT width) > header,
		// linesLayout and footer. linesLayout's child i must stay the LyricLineView for line i,
		// because setPosition and setFocusOnLine index it directly.
		contentLayout = new LinearLayout(context);
		contentLayout.setId(16711681);
		contentLayout.setOrientation(1);
		addView(contentLayout, new FrameLayout.LayoutParams(-1, -2));
		headerLayout = new FrameLayout(context);
		headerLayout.setId(16711683);
		contentLayout.addView(headerLayout, new LinearLayout.LayoutParams(-1, -2));
		linesLayout = new LinearLayout(context);
		linesLayout.setId(16711682);
		linesLayout.setOrientation(1);
		linesLayout.setGravity(gravity);
		contentLayout.addView(linesLayout, new LinearLayout.LayoutParams(-1, -2));
		footerLayout = new FrameLayout(context);
		footerLayout.setId(16711684);
		contentLayout.addView(footerLayout, new LinearLayout.LayoutParams(-1, -2));
	}

	/**
	 * True only when a player is set and both the chosen mode and the loaded data type are LSY or
	 * WSY. This gates both auto-scrolling and tap-to-seek.
	 */
	private boolean canSync() {
		if (mediaPlayer == null) {
			return false;
		}
		LyricsFormat selectedMode = getLyricsMode();
		if (selectedMode == LyricsFormat.LSY || selectedMode == LyricsFormat.WSY) {
			LyricsFormat lyricsMode = getLyricsType();
			if (lyricsMode == LyricsFormat.LSY || lyricsMode == LyricsFormat.WSY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The message is taken from the pool before queued what-1 messages are removed, and then
	 * posted. This keeps at most one refresh pending at any time.
	 */
	private void scheduleRefresh(long delay) {
		if (!refreshPaused) {
			Message msg = refreshHandler.obtainMessage(1);
			refreshHandler.removeMessages(1);
			refreshHandler.sendMessageDelayed(msg, delay);
		}
	}

	private void schedulePositionUpdate(long delay) {
		Message msg = refreshHandler.obtainMessage(3);
		refreshHandler.removeMessages(3);
		refreshHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Maps the lyrics-mode attribute 1, 2 and 3 to TXT, LSY and WSY; anything else, including the
	 * unset value -1, gives WSY.
	 */
	private void setLyricsModeByIndex(int textStyle2) {
		switch (textStyle2) {
			case 1:
				lyricsMode = LyricsFormat.TXT;
				return;
			case 2:
				lyricsMode = LyricsFormat.LSY;
				return;
			case 3:
				lyricsMode = LyricsFormat.WSY;
				return;
			default:
				lyricsMode = LyricsFormat.WSY;
				return;
		}
	}

	/**
	 * Example: at 1230 ms, 200 - 1230 % 200 = 170. The next tick lands on a 200 ms boundary unless
	 * a line ends sooner.
	 */
	private long refreshLsy(long timestamp) {
		setPosition(additionalRefreshPosition + ((int) timestamp));
		return Math.min(200 - (timestamp % 200), getNextLsyDelayMills());
	}

	/**
	 * Example: at 1230 ms, 50 - 30 = 20, which is compared with the time to the current word's
	 * next fifth.
	 */
	private long refreshWsy(long timestamp) {
		setPosition(additionalRefreshPosition + ((int) timestamp));
		return Math.min(50 - (timestamp % 50), getNextWsyDelayMills());
	}

	/**
	 * Family 1, 2 and 3 select sans-serif, serif and monospace; other values leave typeface null.
	 * Both values are stored only and reach line views when lines are built.
	 */
	private void setFontStyle(int family, int typefaceStyle) {
		Typeface tf;
		switch (family) {
			case 1:
				tf = Typeface.SANS_SERIF;
				break;
			case 2:
				tf = Typeface.SERIF;
				break;
			case 3:
				tf = Typeface.MONOSPACE;
				break;
			default:
				tf = null;
				break;
		}
		typeface = tf;
		textStyle = typefaceStyle;
	}

	/**
	 * Posts the first tick after 1 ms; each tick then schedules the next until stopRefresh.
	 */
	public void startRefresh() {
		refreshPaused = false;
		scheduleRefresh(1);
	}

	/**
	 * Removes only refresh ticks (what 1); a pending one-shot position update (what 3) still runs.
	 */
	public void stopRefresh() {
		refreshPaused = true;
		refreshHandler.removeMessages(1);
	}

	public int getAdditionalRefreshPosition() {
		return additionalRefreshPosition;
	}

	public LyricsFormat getLyricsMode() {
		return lyricsMode;
	}

	public LyricsFormat getLyricsType() {
		if (lyricsData != null) {
			return lyricsData.type;
		}
		return null;
	}

	public MediaController.MediaPlayerControl getMediaPlayer() {
		return mediaPlayer;
	}

	public Song getSong() {
		return song;
	}

	public float getTextSize() {
		return textSize;
	}

	public void clearSong() {
		setSong(null);
	}

	/**
	 * Removes all line views along with the data, so no orphan view stays indexed against new
	 * lyrics.
	 */
	void clearLyrics() {
		if (lyricsData != null) {
			lyricsData.clear();
			lyricsData = null;
		}
		linesLayout.removeAllViews();
	}

	boolean hasLyrics() {
		return lyricsData != null;
	}

	public void setAdditionalRefreshPosition(int offset) {
		additionalRefreshPosition = offset;
	}

	/**
	 * A line index past the child count yields null, which the View overload ignores.
	 */
	void setFocusOnLine(int index) {
		setFocusOnLine((LyricLineView) linesLayout.getChildAt(index));
	}

	public void setGravity(int lineGravity) {
		if (linesLayout != null) {
			linesLayout.setGravity(lineGravity);
		}
	}

	/**
	 * Resets scroll and focus state before building, so the first current line found will scroll.
	 * Each line gets the stored style values and its index as a tag for the click listener.
	 */
	void setLyrics(Lyrics lyrics) {
		clearLyrics();
		if (lyrics != null) {
			userScrolling = false;
			lastFocusLineIndex = -1;
			focusLineIndex = 0;
			scrollTo(0, 0);
			lyricsData = new LyricsData(lyrics);
			int lineCount = lyricsData.lines.length;
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = new LyricLineView(getContext(), lyricsData, i);
				view.setTag(Integer.valueOf(i));
				view.setTypefaceStyle(typeface, textStyle);
				view.setTextSizeWithUnit(0, textSize);
				view.setColors(textColor, highlightColor);
				view.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
				view.setOnClickListener(lineClickListener);
				view.setDisplayType(lyricsMode);
				linesLayout.addView(view, lineLayoutParams);
			}
			// Delayed so the new line views are laid out before positions and scroll offsets are
			// computed.
			schedulePositionUpdate(50);
		}
	}

	/**
	 * A null mode becomes WSY. Each line clamps the new mode through setDisplayType, and a
	 * position update redraws the highlights.
	 */
	public void setLyricsMode(LyricsFormat type) {
		if (type == null) {
			type = LyricsFormat.WSY;
		}
		lyricsMode = type;
		if (linesLayout != null) {
			int lineCount = linesLayout.getChildCount();
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = (LyricLineView) linesLayout.getChildAt(i);
				if (view != null) {
					view.setDisplayType(type);
				}
			}
			schedulePositionUpdate(50);
		}
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl controller) {
		mediaPlayer = controller;
	}

	/**
	 * Each line reports its state for the timestamp. A line that reports 0 becomes focusLineIndex,
	 * and the last such line wins. Scrolling happens only when that index differs from
	 * lastFocusLineIndex.
	 */
	public void setPosition(int timestamp) {
		if (linesLayout != null && lyricsData != null && lyricsData.wordTimes != null) {
			int lineCount = lyricsData.wordTimes.length;
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = (LyricLineView) linesLayout.getChildAt(i);
				int pos = view.updateProgress(timestamp);
				if (i == 0 && pos < 0) {
					if (lastFocusLineIndex >= 0) {
						lastFocusLineIndex = -1;
						focusLineIndex = 0;
						setFocusOnLine(view);
					}
				} else if (pos == 0) {
					// Under TXT display every line returns 0, so focusLineIndex ends on the last
					// line.
					focusLineIndex = i;
					if (lastFocusLineIndex != i) {
						setFocusOnLine(view);
						lastFocusLineIndex = focusLineIndex;
					}
				}
			}
		}
	}

	/**
	 * Setting a null song clears the lyrics; otherwise the song's lyrics are rebuilt from scratch.
	 */
	void setSong(Song song2) {
		song = song2;
		setLyrics(song2 == null ? null : song2.getLyrics());
	}

	/**
	 * Unit 2 is TypedValue.COMPLEX_UNIT_SP.
	 */
	public void setTextSize(float size) {
		setTextSizeWithUnit(2, size);
	}

	/**
	 * Stores the typeface for lines built later and applies it to existing lines without changing
	 * their style.
	 */
	public void setTypeface(Typeface tf) {
		typeface = tf;
		if (!(linesLayout == null || lyricsData == null)) {
			int lineCount = linesLayout.getChildCount();
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = (LyricLineView) linesLayout.getChildAt(i);
				if (view != null) {
					view.setTypeface2(typeface);
				}
			}
		}
	}

	public void setShadow(float r, float dx, float dy, int color) {
		shadowRadius = r;
		shadowDx = dx;
		shadowDy = dy;
		shadowColor = color;
		if (!(linesLayout == null || lyricsData == null)) {
			int lineCount = linesLayout.getChildCount();
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = (LyricLineView) linesLayout.getChildAt(i);
				if (view != null) {
					view.setShadow(r, dx, dy, color);
				}
			}
		}
	}

	public void setTextColors(int textColor2, int highlightColor2) {
		textColor = textColor2;
		highlightColor = highlightColor2;
		if (!(linesLayout == null || lyricsData == null)) {
			int lineCount = linesLayout.getChildCount();
			for (int i = 0; i < lineCount; i++) {
				LyricLineView view = (LyricLineView) linesLayout.getChildAt(i);
				if (view != null) {
					view.setColors(textColor2, highlightColor2);
				}
			}
		}
	}

	/**
	 * applyDimension converts the size to pixels. Example: size 14 with unit 2 at a scaled density
	 * of 2 gives 28 px, and the views later use this value with unit 0.
	 */
	public void setTextSizeWithUnit(int unit, float size) {
		Context context = getContext();
		Resources resources = context == null ? Resources.getSystem() : context.getResources();
		float oldSize = textSize;
		textSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
		// Rebuild the line views so they pick up the new size
		if (linesLayout != null && lyricsData != null && oldSize != textSize) {
			// Rebuilding goes through the song, so scroll and focus are reset, and it needs a song
			// whose lyrics are loaded.
			setSong(song);
		}
	}

	void setFocusOnLine(View focusView) {
		if (focusView != null && !userScrolling && canSync()) {
			// Scrolls so the line's center sits in the middle of the padded viewport. Header
			// height is added because getTop is measured inside linesLayout. Example: top 400,
			// height 40, panel 600, no padding, header 100 gives 420 - 300 + 100 = 220.
			int panelHeight = getHeight();
			smoothScrollTo(0,
					(focusView.getTop() + (focusView.getHeight() / 2)) - ((panelHeight - getPaddingTop()) - getPaddingBottom()) / 2 + (headerLayout != null ? headerLayout.getHeight() : 0));
		}
	}
}
