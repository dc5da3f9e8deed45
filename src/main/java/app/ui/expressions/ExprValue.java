/* A map style expression: the MapLibre Expression under the name MapStyler uses. */
package app.ui.expressions;

import org.maplibre.android.style.expressions.Expression;

public final class ExprValue extends Expression {
    public ExprValue(String operator, Expression... arguments) {
        super(operator, arguments);
    }
}
