/* Stand-in for the platform's description of a plug-in. */
package com.icbc.cospn.runtime.spi.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Desc {
	String info();
}
