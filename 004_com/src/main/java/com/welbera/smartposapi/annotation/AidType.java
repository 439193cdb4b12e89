/*
 * Defines integer codes for contact (0) and contactless (1) AIDs, plus a marker annotation kept at
 * runtime.
 */
package com.welbera.smartposapi.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AidType {

	public static final int CONTACT_TYPE = 0;
	public static final int CONTACTLESS_TYPE = 1;

	@Retention(RetentionPolicy.RUNTIME)
	public @interface ChooseAidType {
	}
}
