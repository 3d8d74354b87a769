/*
 * A deprecated class that only inherits its superclass and adds no members.
 */
package app.compat;

@Deprecated
public class DeprecatedBaseOne extends i9.a_2 {}
