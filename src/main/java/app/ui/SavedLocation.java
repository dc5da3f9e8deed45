package app.ui;

public class SavedLocation {
}
