/*
 * A fixed-capacity last-in, first-out stack whose slots hold weak references, with push and pop
 * synchronized on the instance. push returns false when the stack is full instead of growing. pop
 * returns null when the stack is empty or when the popped item has been garbage collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * Fixed-capacity stack holding its items through weak references.
 */
public final class WeakObjectStack<T> {

    private WeakReference<T> [] items;

    private int top;

    private int capacity;

    public WeakObjectStack(int capacity){
        top = -1;
        this.capacity = capacity;
        items = (WeakReference<T>[]) Array.newInstance(WeakReference.class , capacity);
    }

    public WeakObjectStack(){
        this(5);
    }

    public synchronized T pop(){
        if(top == -1 || top > items.length)
            return null;
        T data = items[top].get();
        items[top--] = null;
        return data;
    }

    public synchronized boolean push(T data){
        // With the default capacity of 5, top runs from -1 to 4, and a push at top 4 is refused.
        if((top != -1) && (top >= items.length -1)){
            return false;
        }
        items[++top] = new WeakReference<T>(data);
        return true;
    }
}
