package app.ui;

public class TripItem {
}
