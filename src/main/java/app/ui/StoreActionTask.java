/*
 * Action run for a store's contact value. Kind 0 treats the value as a phone number and opens a
 * tel: link; any other kind opens it as a web address. Both paths hand the result to
 * StoreActivity.openUrl and return Unit.
 */
package app.ui;

import com.ixvalia.app.StoreActivity;

public final class StoreActionTask implements kotlin.jvm.functions.Function0 {
    
    public final int kind;
    public final StoreActivity activity; 
    public final String value;
 
    public StoreActionTask(StoreActivity activity, String value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }
    
    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        
        String target = this.value;
        
        StoreActivity storeActivity = this.activity;
        
        switch (this.kind) {
            case 0:
                int storeFlags = StoreActivity.storeFlags;
            
                // Keep only the digits and '+' for the dialer.
                StringBuilder stringBuilder = new StringBuilder();
                   
                // Drops spaces, dashes, brackets and every other non-digit except '+', so "+1
                // (555) 123-4567" becomes "tel:+15551234567".
                for (int position = 0; position < target.length(); position++) {
                    char charAt = target.charAt(position);
                 
                    if (Character.isDigit(charAt) || charAt == '+') {
                        stringBuilder.append(charAt);
                    }
                }
                storeActivity.openUrl("tel:" + stringBuilder.toString());
                return unit;
            default:	
                int storeFlags2 = StoreActivity.storeFlags;
               
                if (!kotlin.text.StringsKt.startsWith(target, "http", false)) { 
                    target = "https://".concat(target);
                }
                storeActivity.openUrl(target);
                return unit;
        }
    }
        
}
