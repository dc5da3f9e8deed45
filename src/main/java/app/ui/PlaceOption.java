package app.ui;

public class PlaceOption {
}
