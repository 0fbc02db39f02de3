package com.quavilin.apps.utils;

import java.util.regex.Pattern;

public class ProofUtils {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * True for a well-formed e-mail address such as "name@school.example".
	 */
	public static boolean IsVaildEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
