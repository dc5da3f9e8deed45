/* Stand-in for the MapLibre renderer (stubs/maplibre): a style expression as an operator and its arguments. */
package org.maplibre.android.style.expressions;

import java.util.ArrayList;
import java.util.List;

public class Expression {
    public final String operator;
    public final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** The feature property of that name. */
    public static Expression get(String key) {
        return new Expression("get", new ExpressionLiteral(key));
    }

    /** The expression as the style's nested array, e.g. ["to-color", ["get", "color"]]. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Expression argument : arguments) {
            array.add(argument instanceof ExpressionLiteral ? ((ExpressionLiteral) argument).literal : argument.toArray());
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        return java.util.Arrays.deepToString(toArray());
    }

    public static class ExpressionLiteral extends Expression {
        public final Object literal;

        public ExpressionLiteral(Object literal) {
            super("literal");
            this.literal = literal;
        }

        @Override
        public String toString() {
            return String.valueOf(literal);
        }
    }
}
