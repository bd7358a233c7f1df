/*
 * Field annotation retained at runtime so reflection can read it; column is optional and may be
 * left out.
 */
package com.bz.clock.db.relational;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface IdAnn {

	/**
	 * 要映射的字段的Column的名称
	 */
	String column() default "";
}
