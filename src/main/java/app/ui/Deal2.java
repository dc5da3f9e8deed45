package app.ui;

public class Deal2 {
}
