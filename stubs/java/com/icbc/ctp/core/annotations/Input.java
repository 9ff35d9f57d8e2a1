/* Stand-in for the platform's step input declaration. */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Input {
	String[] name();

	String[] description() default {};

	boolean[] mustInput() default {};

	boolean[] isArray() default {};

	boolean[] isVariable() default {};

	String[] type() default {};
}
