/*
 * Consumes the next object member name from a JSON token reader. For a JsonTreeReader it expects
 * token 5, takes the next entry from the iterator on top of the stack, and pushes the value and
 * then the key, so the key is read first. For other readers it turns a peeked token 12, 13 or 14
 * into 8, 9 or 10, and throws for anything else.
 */
package util.json;

import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;

import support.Strings;

public final class JsonNameWriter {
   public static JsonNameWriter instance;

   public static void writeEntry(JsonTokenReader reader) {
      if (reader instanceof JsonTreeReader) {
         JsonTreeReader trip = (JsonTreeReader)reader;
         trip.expect(5);
         Map.Entry entry = (Map.Entry)((Iterator)trip.peekStack()).next();
         trip.push(entry.getValue());
         trip.push(new JsonPrimitive((String)entry.getKey()));
      } else {
         int peeked = reader.peeked;
         int token = peeked;
         if (peeked == 0) {
            token = reader.doPeek();
         }

         if (token == 13) {
            reader.peeked = 9;
         } else if (token == 12) {
            reader.peeked = 8;
         } else {
            if (token != 14) {
               StringBuilder message = new StringBuilder("Expected a name but was ");
               message.append(Strings.describe(reader.peek()));
               message.append(reader.locationString());
               throw new IllegalStateException(message.toString());
            }

            reader.peeked = 10;
         }
      }

   }
}
