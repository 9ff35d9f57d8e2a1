/* Stand-in for the platform's step output declaration. */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Output {
	String[] name();

	String[] description() default {};

	String[] type() default {};
}
