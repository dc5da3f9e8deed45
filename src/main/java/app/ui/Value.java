package app.ui;

public class Value {
}
