package com.belrera.magic8ballshared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The debug overlay that MainView's debug check box shows and hides. No layout of this app holds
 * one.
 */
public class DebugView extends View {
    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
