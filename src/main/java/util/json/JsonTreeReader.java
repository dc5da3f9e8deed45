/*
 * Reads a JSON tree (gson JsonElements) as a token stream. A stack holds the elements still to
 * read; an object or array being read is followed on the stack by the iterator over its members
 * (Map.Entry values for an object). peek numbers the tokens 1 BEGIN_ARRAY, 2 END_ARRAY,
 * 3 BEGIN_OBJECT, 4 END_OBJECT, 5 NAME, 6 STRING, 7 NUMBER, 8 BOOLEAN, 9 NULL, 10 END_DOCUMENT.
 */
package util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;


public final class JsonTreeReader extends JsonTokenReader {
    public final ArrayList<Object> stack = new ArrayList<>();

    public JsonTreeReader(JsonElement root) {
        push(root);
    }

    @Override
    public int peek() {
        if (stack.isEmpty()) {
            return 10;
        }
        Object top = peekStack();
        if (top instanceof Iterator) {
            boolean inObject = stack.get(stack.size() - 2) instanceof JsonObject;
            Iterator<?> members = (Iterator<?>) top;
            if (!members.hasNext()) {
                return inObject ? 4 : 2;
            }
            if (inObject) {
                return 5;
            }
            // An array's next element goes on the stack and is peeked itself.
            push(members.next());
            return peek();
        }
        if (top instanceof JsonObject) {
            return 3;
        }
        if (top instanceof JsonArray) {
            return 1;
        }
        if (top instanceof JsonNull) {
            return 9;
        }
        JsonPrimitive value = (JsonPrimitive) top;
        return value.isString() ? 6 : value.isBoolean() ? 8 : 7;
    }

    @Override
    public int doPeek() {
        return peek();
    }

    /** Throws unless the next token is the expected one. */
    public void expect(int expected) {
        int token = peek();
        if (token != expected) {
            throw new IllegalStateException("Expected token " + expected + " but was " + token + locationString());
        }
    }

    public Object peekStack() {
        return stack.get(stack.size() - 1);
    }

    public void push(Object element) {
        stack.add(element);
    }

    @Override
    public String locationString() {
        return " at depth " + stack.size();
    }
}
