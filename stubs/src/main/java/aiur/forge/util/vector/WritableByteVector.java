/*
 * Stand-in for the host's aiur.forge.util.vector.WritableByteVector: a ByteVector that a reader fills.
 */
package aiur.forge.util.vector;

public class WritableByteVector extends ByteVector {
}
