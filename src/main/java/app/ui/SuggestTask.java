/*
 * Fetches search suggestions for typed text and hands them to the UI. The constructor that takes
 * the activity first makes a mode 0 task, whose run only submits a mode 1 copy to the activity's
 * background executor. That copy encodes the query, calls Core.suggest, parses the reply into
 * strings and posts FilterSuggestionsTask on the UI thread. The two constructors differ only in
 * parameter order, and that order is what selects the mode.
 */
package app.ui;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.Result.Failure;
import kotlin.collections.EmptyList;

public final class SuggestTask implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final String query;
   public final int position;
   public final ArrayAdapter adapter;
   public final EditText input;
   public final ListPopupWindow popup;

   /**
    * Query-first order builds the mode 1 task that sends the request and parses the reply.
    */
   public SuggestTask(String query, MainActivity activity0, int position, ArrayAdapter adapter, EditText input, ListPopupWindow popup) {
      mode = 1;
      this.query = query;
      this.activity = activity0;
      this.position = position;
      this.adapter = adapter;
      this.input = input;
      this.popup = popup;
   }

   public SuggestTask(MainActivity activity0, String query, int position, ArrayAdapter adapter, EditText input, ListPopupWindow popup) {
      mode = 0;
      this.activity = activity0;
      this.query = query;
      this.position = position;
      this.adapter = adapter;
      this.input = input;
      this.popup = popup;
   }

   public final void run() {
      try {
         int mode = this.mode;
         MainActivity act;
         if (mode != 0) {
            // Request: little-endian length prefix followed by the encoded query.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ByteBuffer verb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            Charset charset = Charsets.UTF_8;
            String str = this.query;
            byte[] bytes = str.getBytes(charset);

            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

            ((Buffer) verb).clear();
            // Only the first four bytes of the eight-byte buffer are written, so a query that
            // encodes to 5 bytes is prefixed by 05 00 00 00.
            verb.putInt(bytes.length);
            buf.write(verb.array(), 0, 4);

            buf.write(bytes);
            byte[] payload = buf.toByteArray();

            Intrinsics.checkNotNullExpressionValue(payload, "toByteArray(...)");

            Object reply = AppHelpers.unwrapReply(Core.suggest(payload));
            // The reply holds an int count followed by that many strings, read in order through
            // ByteReader.
            if (!(reply instanceof Failure)) {
               ByteReader reader = (ByteReader) reply;
               int size = reader.buffer.getInt();
               ArrayList suggestions = new ArrayList(size);

               for (int i = 0; i < size; ++i) {
                  suggestions.add(reader.readString());
               }

               reply = suggestions;
            }

            // A failure is replaced by EmptyList.INSTANCE rather than passed on, so the UI task
            // never receives a FailureResult.
            List suggestions = (List) (reply instanceof Failure ? EmptyList.INSTANCE : reply);
            act = this.activity;
            act.runOnUiThread(new FilterSuggestionsTask(this.position, act, this.adapter, suggestions, this.input, this.popup, this.query));
         } else {
            act = this.activity;
            Executor executor = act.backgroundExecutor;
            SuggestTask task = new SuggestTask(this.query, act, this.position, this.adapter, this.input, this.popup);
            // Mode 0 does no encoding itself; the request runs on the executor's thread.
            executor.execute(task);
         }
      } catch (IOException e) {
         // IOException from the stream writes is rethrown unchanged through sneakyThrow, so run
         // keeps the Runnable signature.
         throw sneakyThrow(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
