/* Stand-in for the platform's marker of a class of static flow methods. */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JavaStep {
}
