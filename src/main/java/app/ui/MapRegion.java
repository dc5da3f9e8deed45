package app.ui;

public class MapRegion {
}
