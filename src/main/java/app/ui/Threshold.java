package app.ui;

public class Threshold {
}
