package app.ui;

public class TrackerEntry {
}
