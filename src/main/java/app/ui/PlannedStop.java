package app.ui;

public class PlannedStop {
}
