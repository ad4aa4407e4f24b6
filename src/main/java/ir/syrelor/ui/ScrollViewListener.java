/*
 * Callback for NasimScrollView scroll changes, with new and old offsets.
 */
package ir.syrelor.ui;

public interface ScrollViewListener {

    void onScrollChanged(NasimScrollView scrollView,
            int x, int y, int oldx, int oldy);

}
