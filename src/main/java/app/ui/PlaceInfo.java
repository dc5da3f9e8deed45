package app.ui;

public class PlaceInfo {
}
