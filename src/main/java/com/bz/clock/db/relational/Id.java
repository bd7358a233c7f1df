/*
 * Adds nothing to Property; it is a distinct type carrying only Property's inherited members.
 */
package com.bz.clock.db.relational;

public class Id extends Property {

}
