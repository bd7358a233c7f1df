package com.bz.clock.db.relational;

/**
 * A mapped property of an entity; Id is the key property.
 */
public class Property {

}
