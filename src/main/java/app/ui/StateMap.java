package app.ui;

public class StateMap {
}
