package eu.zenladex.utils;

/**
 * Text helpers.
 */
public final class WordUtils {
	private WordUtils() {
	}

	/**
	 * Wraps the text at spaces into lines of at most len characters, joined by newLine. Words longer than len
	 * are cut when wrapLong is set, else they stand on a line of their own.
	 */
	public static String wrap(String text, int len, String newLine, boolean wrapLong) {
		StringBuilder sb = new StringBuilder();
		int lineStart = 0;
		while (text.length() - lineStart > len) {
			if (text.charAt(lineStart) == ' ') {
				lineStart++;
				continue;
			}
			int space = text.lastIndexOf(' ', lineStart + len);
			int end;
			if (space > lineStart)
				end = space;
			else if (wrapLong)
				end = lineStart + len;
			else {
				end = text.indexOf(' ', lineStart + len);
				if (end < 0)
					break;
			}
			sb.append(text, lineStart, end).append(newLine);
			lineStart = end < text.length() && text.charAt(end) == ' ' ? end + 1 : end;
		}
		return sb.append(text.substring(lineStart)).toString();
	}
}
