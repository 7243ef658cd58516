package androidx.appcompat.view.menu;

public final class e_2 {
    private e_2() {}

    /**
     * Marks a menu callback; it asks for no methods.
     */
    public interface a_2 {}
}
