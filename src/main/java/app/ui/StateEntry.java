package app.ui;

public class StateEntry {
}
