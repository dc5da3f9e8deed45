/*
 * The kinds of dialog filter parameters. In the multi-choice path, IDS stores the picks as integer
 * ids and any other kind stores them as a string list.
 */
package app.ui;

public enum ParamType {
    LIST,
    IDS,
    NUMBER,
    YES,
    ONE_OF;

    ParamType() {
    }
}
