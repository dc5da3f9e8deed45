/*
 * Relays a checkbox or switch change to a shared mapper callback. It tags the change with the id
 * given at construction, so one callback can serve several buttons.
 */
package app.ui;

import android.widget.CompoundButton;

import com.ixvalia.app.MainActivity;

import java.util.List;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    
    public final kotlin.jvm.functions.Function2 callback;
    public final int id;
    
    public CheckChangeListener(kotlin.jvm.functions.Function2 callback, int id) {
        this.callback = callback;
        this.id = id;
    }
    
    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        List unused = MainActivity.dealKinds;
        
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        
        // The new checked state is boxed and passed as the second argument.
        this.callback.invoke(this.id, Boolean.valueOf(z));
    }
        
}
