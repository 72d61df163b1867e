/*
 * Declares an empty final class with no constants or members.
 */
package ads.pool;

public final class PoolConstants {}
