/*
 * Stand-in for the maker's own data-structure library (io.fi0x.javadatastructures), which is not
 * taken from a registry: a pair of two values.
 */
package io.fi0x.javadatastructures;

public class Tuple<A, B>
{
    private final A object1;
    private final B object2;

    public Tuple(A object1, B object2)
    {
        this.object1 = object1;
        this.object2 = object2;
    }

    public A getObject1()
    {
        return object1;
    }

    public B getObject2()
    {
        return object2;
    }
}
