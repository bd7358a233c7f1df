/*
 * Field annotation read by reflection at runtime; its one member, column, is optional, so the bare
 * annotation compiles.
 */
package com.bz.clock.db.relational;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ManyToOneAnn {

	/**
	 * 要映射的字段的column的名称
	 */
	String column() default "";
}
