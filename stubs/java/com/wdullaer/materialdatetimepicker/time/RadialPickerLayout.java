// Stand-in replacement for wdullaer's MaterialDateTimePicker RadialPickerLayout: the app only
// names the type (TimePickerDialog.OnTimeSetListener), which this stand-in passes as null.
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
