/* Stand-in for the platform's reference declaration: the flow engine fills the field by this name. */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Reference {
	String name();

	String defaultModuleId() default "";
}
