/*
 * Both methods replace the EditText's whole filter array with a character filter followed by a
 * length filter, so any filters set earlier are dropped. Characters are screened first, and the
 * length cap then applies to what is left.
 */
package com.selnorio.sell.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters for the account forms: a person's name takes only letters (Chinese or Latin) and
 * the middle dot up to a maximum length; a password takes only printable ASCII without spaces, at
 * most 16 characters.
 */
public class InputUtil {

	/** Longest password the forms accept (they check the 6-16 range on submit). */
	private static final int PASSWORD_MAX_LENGTH = 16;

	public static void nameInputCheck(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new CharFilter() {
			@Override
			boolean accept(char c) {
				// Character.isLetter accepts letters of any script but no digits or spaces. The
				// two dot characters let a name be written with a separator.
				return Character.isLetter(c) || c == '·' || c == '•';
			}
		}, new InputFilter.LengthFilter(maxLength) });
	}

	public static void passwordInputCheck(EditText editText) {
		editText.setFilters(new InputFilter[] { new CharFilter() {
			@Override
			boolean accept(char c) {
				// Accepts codes 33 through 126. The space (32), control characters, DEL (127) and
				// every non-ASCII character are refused.
				return c > ' ' && c < 127;
			}
		}, new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
	}

	/** Drops every typed or pasted character that accept() refuses. */
	private abstract static class CharFilter implements InputFilter {

		abstract boolean accept(char c);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (accept(c)) {
					if (sb != null) {
						sb.append(c);
					}
				} else if (sb == null) {
					// The builder is made only at the first refused character, copying the
					// accepted prefix. For example, pasting "ab c" into the password field copies
					// "ab", skips the space and appends "c", returning "abc".
					sb = new StringBuilder(end - start);
					sb.append(source, start, i);
				}
			}
			// null keeps the input unchanged
			return sb == null ? null : sb.toString();
		}
	}
}
