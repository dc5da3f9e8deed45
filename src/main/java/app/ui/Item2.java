package app.ui;

public class Item2 {
}
