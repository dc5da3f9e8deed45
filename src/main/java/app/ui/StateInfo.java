package app.ui;

public class StateInfo {
}
