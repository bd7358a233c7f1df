/*
 * Field annotation retained at runtime carrying a column name and a default value, both optional
 * so either may be omitted.
 */
package com.bz.clock.db.relational;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PropertyAnn {

	/**
	 * 要映射的字段的column的名称
	 */
	String column() default "";

	/**
	 * 设置默认值
	 */
	String defaultValue() default "";

}
