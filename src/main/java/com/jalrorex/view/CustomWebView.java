/*
 * WebView that calls a listener on each scroll that leaves its top edge within 10 pixels of the
 * bottom of the page content.
 */
package com.jalrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView
{
    public OnBottomReachedListener mOnBottomReachedListener = null;
    private int bottomThreshold = 0;

    public CustomWebView (Context context)
    {
        this(context, null);
    }

    public CustomWebView (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomWebView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged (int l, int t, int old_l, int old_t)
    {
        if (mOnBottomReachedListener != null)
        {
            // Content height is in page units, so it is scaled to pixels before the view height is
            // taken off. With content 2000, scale 1.5 and height 800, callbacks start once t
            // reaches 2190 and repeat on every scroll event after that.
            if (t >= (int) Math.floor(getContentHeight() * getScale()) - getHeight() - 10)
                mOnBottomReachedListener.onBottomReached(this);
        }
        super.onScrollChanged(l, t, old_l, old_t);
    }

    /****
     * Method for registering callbacks.
     *
     * @param listener
     */
    public void setOnBottomReachedListener (OnBottomReachedListener listener, int threshold)
    {
        // Passing null stops the callbacks; a later call replaces the listener.
        mOnBottomReachedListener = listener;
        bottomThreshold = threshold;
    }

    /****
     * Interface definition for a callback to be invoked when the bottom is
     * reached.
     */
    public interface OnBottomReachedListener
    {
        void onBottomReached (View view);
    }
}
