package app.ui;

public class Variant {
}
