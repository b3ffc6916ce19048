/*
 * Grows a string array by one element; the providers use it to add the item id to a selection's
 * argument list.
 */
package com.zenmebex.android.util;

import java.util.Arrays;

public class ArrayUtils {

	/**
	 * A copy of the array with the element added at its end; a null array gives a one-element array.
	 */
	public static String[] append(String[] array, String element) {
		if (array == null) {
			return new String[] { element };
		}
		// Arrays.copyOf leaves the new last slot null; the next line fills it.
		String[] appended = Arrays.copyOf(array, array.length + 1);
		appended[array.length] = element;
		return appended;
	}

}
