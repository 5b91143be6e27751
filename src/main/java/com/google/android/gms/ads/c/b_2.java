/*
 * Hosts an ad view inside a ViewGroup that sizes and places itself around its first child. The ad
 * unit id, listener and size accessors all pass straight through to the held atn object. When
 * there is no visible child, the view reserves the space of the configured ad size instead.
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.d;
import com.google.android.gms.internal.ak;
import com.google.android.gms.internal.atn;
import com.google.android.gms.internal.kj;

@ak
public final class b_2 extends ViewGroup {
    /**
     * Each ad property getter and setter goes through this object. If it is null, getAdSize throws
     * NullPointerException, and onMeasure catches that.
     */
    private atn a;

    protected b_2() {
        super(null);
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final com.google.android.gms.ads.a_2 getAdListener() {
        return this.a.b();
    }

    public final void setAdListener(com.google.android.gms.ads.a_2 listener) {
        this.a.a(listener);
    }

    public final d getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    public final void setAdSize(d adSize) {
        // Only one size is supported here, so it is wrapped in a one-element array for the
        // delegate.
        this.a.a(new d[]{adSize});
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child 0 is laid out, and a GONE child gets no position at all.
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the single child inside this view
            int childLeft = (right - left - measuredWidth) / 2;
            // Coordinates are relative to this view, since left and top are subtracted out. For
            // example, left 0, right 400 and a child width of 320 give childLeft (400-0-320)/2 =
            // 40.
            int childTop = (bottom - top - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childAt = getChildAt(0);
        int width = 0;
        int height;
        // With no visible child, the desired size comes from the ad size. This keeps room for the
        // ad before its view exists.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            d adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                kj.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            } else {
                height = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        // The desired size is raised to at least the suggested minimum. resolveSize then applies
        // the spec: EXACTLY uses the spec size, and AT_MOST takes the smaller of the two values.
        setMeasuredDimension(View.resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                View.resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }
}
