/*
 * Represents a node carrying a key and a value as CharVectors plus a growable array of child
 * nodes, and encodes it together with everything below it as a Transmitable. Children are appended
 * through setNext, which doubles the child array when it is full, so only the first currentSize
 * slots hold children. serialize writes the key, the value, the size, the capacity and then each
 * child recursively, and deserialize reads the same order back, rebuilding the children through
 * Transmitable.readFrom.
 */
package m2.extension.category.msg;

import aiur.forge.util.ByteUtil;
import aiur.forge.util.vector.CharVector;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Node extends Transmitable {
    private static final long serialVersionUID = 5635792672065000008L;

    private CharVector key;

    private CharVector value;

    /**
     * Child slots: only indices below currentSize hold children, and the rest stay null.
     */
    private Node next[];

    private int currentSize = 0;

    /**
     * Matches the length of the initial one-slot child array.
     */
    private int currentCapacity = 1;

    private final static float DEFAULT_ENSURE_FACTOR = 2;

    public Node() {
        this(null, null);
    }

    public Node(CharVector key, CharVector value) {
        next = new Node[1];
        this.key = key;
        this.value = value;
    }

    public CharVector getKey() {
        return key;
    }

    public CharVector getValue() {
        return value;
    }

    /**
     * Appends a child after growing the array if it is full, so children keep insertion order.
     */
    public void setNext(Node next) {
        this.ensureCapacity();
        this.next[currentSize++] = next;
    }
    
    public int getCurrentSize() {
        return currentSize;
    }
    
    public int getCurrentCapacity() {
        return currentCapacity;
    }

    /**
     * Doubles the capacity only when every slot is taken: adding a second child grows 1 to 2, and
     * a third grows 2 to 4. The whole old array is copied, and setNext ignores the returned size.
     */
    private int ensureCapacity() {
        if (currentSize >= currentCapacity) {
            currentCapacity = (int) (currentCapacity * DEFAULT_ENSURE_FACTOR);
            Node[] newNext = new Node[currentCapacity];
            System.arraycopy(next, 0, newNext, 0, next.length);
            next = newNext;
        }
        return currentSize;
    }

    /**
     * Returns the internal array itself, including null spare slots, so iterate only up to
     * getCurrentSize.
     */
    public Node[] getNext() {
        return next;
    }

    @Override
    public void deserialize(InputStream in) throws IOException {
        key = new CharVector();
        key.start = 0;
        key.length = ByteUtil.readInt(in);
        if (key.length < 0) {
            throw new IOException("Invalid key length : " + key.length);
        }
        key.vector = new char[key.length];
        for(int i = 0; i < key.length; i++) {
            key.vector[i] = ByteUtil.readChar(in);
        }
        
        value = new CharVector();
        value.start = 0;
        value.length = ByteUtil.readInt(in);
        if (value.length < 0) {
            throw new IOException("Invalid value length : " + value.length);
        }
        value.vector = new char[value.length];
        for(int i = 0; i < value.length; i++) {
            value.vector[i] = ByteUtil.readChar(in);
        }
        
        currentSize = ByteUtil.readInt(in);
        currentCapacity = ByteUtil.readInt(in);
        if (currentSize < 0 || currentCapacity <= 0 || currentSize > currentCapacity) {
            throw new IOException("Invalid node size : " + currentSize + "," + currentCapacity);
        }
        // The checks above keep currentSize at or below currentCapacity, so this allocates exactly
        // capacity slots.
        next = new Node[Math.max(currentCapacity, currentSize)];
        for(int i = 0; i < currentSize; i++) {
            next[i] = (Node)Transmitable.readFrom(in);
        }
    }

    @Override
    public Transmitable getInstance() {
        return new Node();
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public void serialize(OutputStream out) throws IOException {
        ByteUtil.writeInt(out,  key.length);
        for(int i = key.start; i < key.start + key.length; i++) {
            ByteUtil.writeChar(out, key.vector[i]);
        }
        ByteUtil.writeInt(out, value.length);
        for(int i = value.start; i < value.start + value.length; i++) {
            ByteUtil.writeChar(out, value.vector[i]);
        }
        ByteUtil.writeInt(out, currentSize);
        ByteUtil.writeInt(out, currentCapacity);
        for(int i = 0; i < currentSize; i++) {
            next[i].writeTo(out);
        }
    }
}
