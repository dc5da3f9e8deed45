package app.ui;

public class FilterValue {
}
