/*
 * A deprecated class that only inherits its superclass and adds no members.
 */
package app.compat;

@Deprecated
public class DeprecatedBaseTwo extends h9.b_2 {}
