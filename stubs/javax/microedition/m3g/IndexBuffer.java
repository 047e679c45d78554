// Stand-in for the M3G renderer (JSR 184): base of the index buffers.
package javax.microedition.m3g;

public abstract class IndexBuffer {
}
