/*
 * Stand-in for the maker's own data-structure library (io.fi0x.javadatastructures), which is not
 * taken from a registry: a list of tuples, iterated in the order they were added.
 */
package io.fi0x.javadatastructures;

import java.util.ArrayList;

public class TupleList<A, B> extends ArrayList<Tuple<A, B>>
{
}
