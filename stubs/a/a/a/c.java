/*
 * Stand-in for a rate-this-app library's listener, under its shrunk name: a(which) is told
 * which dialog button was pressed (DialogInterface.BUTTON_POSITIVE is -1).
 */
package a.a.a;

public interface c {
    void a(int which);
}
