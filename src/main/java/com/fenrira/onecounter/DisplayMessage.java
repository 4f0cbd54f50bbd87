/*
 * Shows a string as a long toast on the context it was created with.
 */
package com.fenrira.onecounter;

import android.content.Context;
import android.widget.Toast;

public class DisplayMessage {

    Context context;

    public DisplayMessage(Context context) {
        this.context = context;
    }

    public void display(String p) {
        Toast.makeText(context, p, Toast.LENGTH_LONG).show();
    }
}
