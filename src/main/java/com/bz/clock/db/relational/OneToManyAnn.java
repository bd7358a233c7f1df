/*
 * Field annotation retained at runtime; manyColumn has no default, so every use must name the
 * source table's column.
 */
package com.bz.clock.db.relational;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface OneToManyAnn {

	/**
	 * 要映射的字段来源表中的Column的名称
	 */
	String manyColumn();
}
