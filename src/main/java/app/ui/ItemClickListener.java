/*
 * Handles taps on list rows for several activities, with kind choosing the activity and the
 * action. The kinds are 0 for the cart, 1 for deals, 2 for product offers, 3 for a tracker's
 * lines, 4 for the tracker list, and anything else for trips. Each branch casts the stored
 * activity and looks up the tapped row by position with getOrNull, doing nothing when no row is
 * found. Depending on the row, it opens a dialog, starts an activity, hands a byte record to the
 * activity, or queues work on ViewHelpers.executor.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.DealsActivity;
import com.ixvalia.app.ProductActivity;
import com.ixvalia.app.TrackerActivity;
import com.ixvalia.app.TrackersActivity;
import com.ixvalia.app.TripsActivity;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ItemClickListener 
implements AdapterView.OnItemClickListener {
    
    public final int kind;
    public final Activity activity;
    
    public ItemClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    
    @Override 
    public final void onItemClick(AdapterView adapterView, View itemView, int index, long itemId) {
        
        switch (this.kind) {
            case 0:
                CartActivity cartActivity = (CartActivity) this.activity;
               
                LabeledText labeledAmount = (LabeledText) CollectionsKt.getOrNull((List) cartActivity.lineItems, index);
                if (labeledAmount != null) {
                    int start = labeledAmount.start;
                   
                    // A negative start marks a store row whose end field holds the store id, and
                    // such rows ask for the receipt total. Other rows are passed to renderProfile
                    // instead.
                    if (start < 0) {
                        int storeId = labeledAmount.end;
                        
                        EditText amountInput = new EditText(cartActivity);
                        amountInput.setInputType(8194);
                        amountInput.setHint("Receipt total");
                        AlertDialog.Builder builder = new AlertDialog.Builder(cartActivity);
                        List stops = (List) cartActivity.stops;
                        Object store = null;
                        
                        // Finds the first stop with that id for the dialog title; with no match
                        // the title falls back to "this store".
                        for (Object obj : stops) {
                            
                            if (((CartStore) obj).id == storeId) {
                                store = obj;
                                break;
                            }
                        }
                        
                        // Save passes the input field itself, not its text, along with the store
                        // id to DialogClickListener kind 0, since the text is only known after the
                        // user types.
                        builder.setTitle("Paid at ".concat((store instanceof CartStore ? ((CartStore) store).name : "this store"))).setView(amountInput)
                            .setPositiveButton("Save", new DialogClickListener(cartActivity, storeId, amountInput, 0))
                            .setNegativeButton("Cancel", null).show();
                        return;
                    }
                    else {
                        
                        // Builds a record of the byte 5 followed by start as a 4-byte
                        // little-endian int; start 3 gives 05 03 00 00 00.
                        ByteWriter writer = new ByteWriter();
                        writer.bytes.write(5);
                        writer.writeInt(start);
                        cartActivity.renderProfile(writer);
                    }
                    
                }
                break;
            case 1:
                DealsActivity dealsActivity = (DealsActivity) this.activity;
                
                StorePoint deal = (StorePoint) CollectionsKt.getOrNull((List) dealsActivity.results, index);
                // Deals whose store has no location (NaN) are skipped. Otherwise the store's name
                // and location are copied into a MapStop for directions.
                if (deal != null && !Double.isNaN(deal.lat)) {
                    AppHelpers.showDirections(dealsActivity, new MapStop(0, deal.name, deal.lat, deal.lon));
                }
                break;
            case 2:
                ProductActivity productActivity = (ProductActivity) this.activity;
                
                PriceOffer priceOffer = (PriceOffer) CollectionsKt.getOrNull((List) productActivity.offers, index);                
                if (priceOffer != null) {
                    // Confirming the dialog hands the offer to ActionClickListener kind 5.
                    AlertDialog.Builder offerDialog = new AlertDialog.Builder(productActivity)
                            .setTitle(priceOffer.title + " at " + priceOffer.storeName);
                    ExecutorService executor = ViewHelpers.executor;
                    offerDialog.setMessage(ViewHelpers.formatCurrency(priceOffer.price))
                            .setPositiveButton("Add to trip", new ActionClickListener(
                                productActivity, priceOffer, 5
                                ))
                            .setNegativeButton("Cancel", null).show();
                }
                break;
            case 3:
                TrackerActivity trackerActivity = (TrackerActivity) this.activity;
                
                TextLabel line = (TextLabel) CollectionsKt.getOrNull((List) trackerActivity.lines, index);
                if (line != null) {
                    int storeIndex = line.limit;
                    // A non-negative limit indexes the tracker series: the chart switches to that
                    // series, and its items are listed in the background by id.
                    if (storeIndex >= 0) {
                        trackerActivity.showChart(((TrackerInfo) ((List) trackerActivity.series).get(storeIndex)));
                        String trackerId = ((TrackerInfo) ((List) trackerActivity.series).get(storeIndex)).name;
                        TextView textView = trackerActivity.statusText;
                        // statusText is null until the view is set up, and reaching this point
                        // before then throws UninitializedPropertyAccessException.
                        if (textView == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(
                                "status"
                            );
                            throw null;
                        }
                        textView.setText("Listing its items…");
                        ViewHelpers.executor.execute(new app.tasks.TrackerItemsTask(trackerActivity, 0, trackerId, 2));
                    } else {
                        // Rows with a negative limit act only when offset is positive, listing by
                        // that offset with an empty label; other rows ignore taps.
                        int offset = line.offset;
                        if (offset > 0) {
                            TextView textView2 = trackerActivity.statusText;
                            if (textView2 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(
                                    "status"
                                );
                                throw null;
                            }
                            textView2.setText("Listing its items…");
                            String label = "";
                            ViewHelpers.executor.execute(new app.tasks.TrackerItemsTask(trackerActivity, offset, label, 2));
                        }
                    }
                }
                break;
            case 4:
                TrackersActivity trackersActivity = (TrackersActivity) this.activity;
                
                Object trackerEntryObj = CollectionsKt.getOrNull(trackersActivity.trackers, index);
                if (trackerEntryObj != null) {
                    Intent intent = new Intent(trackersActivity, TrackerActivity.class);
                    
                    // The tracker's id travels in the "id" extra for the new activity.
                    intent.putExtra("id", ((TrackerEntry) trackerEntryObj).id);
                    trackersActivity.startActivity(intent);
                }
                break;
            default:
                TripsActivity tripsActivity = (TripsActivity) this.activity;
                
                TripRecord tripRecord = (TripRecord) CollectionsKt.getOrNull((List) tripsActivity.trips, index);
                if (tripRecord != null) {
                    
                    List tags = tripRecord.tags;
                    List<String> tagRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tags, 10));
                    
                    for (Object tagObj : tags) {
                        tagRows.add("What I paid at ".concat(StringsKt.substringBefore(((TitledItem) tagObj).title, ':', ((TitledItem) tagObj).title)));
                    }
                    List<String> withAlert = CollectionsKt.plus(tagRows, "Add a receipt photo");
                    
                    List<String> alertRows = tripRecord.alerts;
                    List<String> alertLines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alertRows, 10));
                    
                    int photoIndex = 0;
                    
                    for (String alert : alertRows) {
                        int next = photoIndex + 1;
                    
                        // Guards the running index against int overflow before it is used.
                        if (photoIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        
                        alertLines.add("Receipt photo ".concat(String.valueOf(next)));
                        photoIndex = next;
                    }
                    
                    List<String> allRows = CollectionsKt.plus(CollectionsKt.plus(withAlert, alertLines), "Remove this trip");
                    // The row list goes with the trip to DialogActionListener2 kind 7 so the
                    // chosen index can be matched to its row.
                    new AlertDialog.Builder(tripsActivity).setItems((CharSequence[]) allRows.toArray(new String[allRows.size()]),
                     new DialogActionListener2(
                        tripRecord, tripsActivity, allRows, 7
                    )
                    ).show();
                    
                }
        }
    }  
}
