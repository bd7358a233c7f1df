/*
 * Type-level annotation retained at runtime; name has no default, so every annotated class must
 * give its table name.
 */
package com.bz.clock.db.relational;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface TableAnn {

	/**
	 * 数据表名
	 */
	String name();

}
