/*
 * Single no-argument callback that runs an action, with no data or error path.
 */
package h.i.a.callback;

public interface Callback {
    public void call();
}
