package app;

/**
 * Phone-style text entry: keys 2-9 type letters by multi-tap, 0 types a space and the left key
 * deletes. Pressing the same key again within the time-out changes the letter being typed. The
 * caller draws getText().
 */
public final class TextField {
	private static final String[] LETTERS = { " ", "", "abc", "def", "ghi", "jkl",
			"mno", "pqrs", "tuv", "wxyz" };
	private static final long TIMEOUT = 1000;

	private final TextMetrics font;
	private final int maxWidth;
	private final int maxLength;
	private final boolean upperOnly;
	private String text = "";
	/**
	 * The digit key whose letter is being typed, or -1.
	 */
	private int pendingKey = -1;
	private int tapCount;
	private long lastTap;

	public TextField(TextMetrics font, int maxWidth, int maxLength, boolean upperOnly) {
		this.font = font;
		this.maxWidth = maxWidth;
		this.maxLength = maxLength;
		this.upperOnly = upperOnly;
	}

	public final void setText(String text) {
		this.text = text;
		pendingKey = -1;
	}

	/**
	 * The text, with the letter being typed.
	 */
	public final String getText() {
		return pendingKey == -1 ? text : text + pendingLetter();
	}

	public final void input(int key) {
		long now = System.currentTimeMillis();
		if (key == pendingKey && now - lastTap < TIMEOUT) {
			tapCount++;
			if (!fits(text + pendingLetter())) {
				tapCount--;
			}
		} else {
			text = getText();
			pendingKey = -1;
			if (key == -80) {
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
				}
			} else if (key >= 48 && key <= 57 && LETTERS[key - 48].length() > 0) {
				pendingKey = key;
				tapCount = 0;
				if (!fits(text + pendingLetter())) {
					pendingKey = -1;
				} else if (key == 48) {
					// A space is typed at once.
					text = getText();
					pendingKey = -1;
				}
			}
		}
		lastTap = now;
	}

	private String pendingLetter() {
		String letters = LETTERS[pendingKey - 48];
		char c = letters.charAt(tapCount % letters.length());
		// Upper case for codes, and at the start of each word otherwise.
		if (upperOnly || text.length() == 0 || text.charAt(text.length() - 1) == ' ') {
			c = Character.toUpperCase(c);
		}
		return String.valueOf(c);
	}

	private boolean fits(String s) {
		return s.length() <= maxLength && font.stringWidth(s) <= maxWidth;
	}
}
